package com.lantazo.imsdk;

import java.io.Serializable;

/**
 * A group member carried in a chat message's member list. Serializable, like the message that
 * holds it.
 */
public class MemberDTO implements Serializable {
}
