/*
 * Holds one user's profile as a serializable data object, filled either from a server JSON object
 * by fromJson or merged from packet attributes by fromPartial. Several setters keep derived fields
 * in step: setImagePath derives the thumb and crop paths, setFirstName the short name,
 * setUserIdentity the formatted id, setUserTableId the profile color, and the date setters their
 * display text. Getters turn stored relative image paths into full URLs with the base from
 * UserHelper, and the "Visible" getters gate those URLs on profileImagePrivacy and
 * friendShipStatus. copyFrom merges only between profiles with the same userTableId, and two
 * nested comparators sort profiles by update time or by name.
 */
package com.lantazo.models;

import packet.parse.CommonPacketAttributes;
import packet.parse.ParamKeys;
import app.user.UserHelper;
import app.core.util.DateUtils;
import app.core.util.Logger;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile implements Serializable
{
	private String userIdentity = "";
	private String firstName = "";
	private String shortName = "";
	private String email = "";
	private String gender = "";
	private String mobilePhone = "";
	private String country = "";
	private int presence = 0;
	private String statusMessage = "";
	private int friendShipStatus = 0;
	private int device;
	private String deviceToken;
	private String coverImageKey;
	private boolean selected = false;
	/**
	 * A value of 1 counts as a normal profile for isProfileTypeNormal and isNotNormalProfile;
	 * fromJson overwrites it with "pType", defaulting to 1 when that key is absent.
	 */
	private int profileType = 1;
	private long lastActiveTime = 0;
	private boolean hasImage = false;
	private String imagePath = "";
	private String profileImagePathThumb = "";
	private String profileImagePathCrop = "";
	private String birthday = "";
	/**
	 * Boxed, so it stays null until setBirthDayMilis runs; copyFrom copies it as is, null
	 * included.
	 */
	private Long birthDayMilis;
	private String ringEmail = "";
	private long updateTime = 0;
	private long contactUpdateTime = 0;
	private boolean isRecent = false;
	private long contactAddedTime = 0;
	private long contactRecentExpireTime = 0;
	private int isRecentSeen = 0;
	private int status = 0;
	private int totalFriend = 0;
	private int commonFriend = 0;
	private String friendTag = "";
	private boolean hasCoverImage = false;
	private String coverImagePath = "";
	/**
	 * The five privacy fields default to 1, and a profileImagePrivacy of 1 makes the image URLs
	 * visible to everyone; fromJson overwrites only the positions present in its "pvc" array.
	 */
	private int emailPrivacy = 1;
	private int mobilePrivacy = 1;
	private int profileImagePrivacy = 1;
	private int birthdayPrivacy = 1;
	private int coverImagePrivacy = 1;
	private int countryId = 0;
	private String profileImageId = "";
	public String getProfileImageId()
	{
		return profileImageId;
	}
	private String coverImageId = "";
	private long userTableId = 0;
	private long balance = 0;
	private int friendActive = 0;
	private int startX = 0;
	private int startY = 0;
	private String mobileDialingCode = "";
	private int userType;
	private int contactType = 1;
	private String currentCity = "";
	private String homeCity = "";
	private long marriageDay = 0;
	private String aboutMe = "";
	private String marriageDayString = "";
	private int feedAccess = 0;
	private int callAccess = 0;
	private int chatAccess = 0;
	/**
	 * Derived by updateFormattedUid on every setUserIdentity call.
	 */
	private String formatedUId = "";
	private int matchedBy = 0;
	private int isFavorite = 0;
	private long numberOfCalls = 0l;
	private long numberOfChats = 0l;
	private int isTop = 0;
	/**
	 * Filled by computeProfileColor, which setUserTableId calls; a profile whose table id was
	 * never set through that setter keeps 0.
	 */
	private int profileColor = 0;
	private boolean isSelected = false;
	private boolean is_in_total_favorite = false;
	public boolean editSelect = false;

	public final static int[] colorPalette = { -686972, -666748, -5249412, -8525672, -8074507, -8089611, -1538827, -686938 };
	public String TAG = "Profile";
	private boolean isHeader = false;

	/**
	 * Goes through the copy constructor, which sets userTableId before calling copyFrom so that
	 * copyFrom's id check always passes.
	 */
	public Profile copy()
	{		
		return new Profile(this);
	}
		
	
	public Profile()
	{		
	}
	
	/**
	 * userTableId is assigned directly, not through its setter, so profileColor is not computed
	 * here. Fields outside copyFrom, such as profileType, profileColor, isFavorite,
	 * contactAddedTime and the selection flags, keep their defaults in the new object.
	 */
	public Profile(Profile copy)
	{
		this.userTableId = copy.userTableId;
		this.copyFrom(copy);
	}
	
	public void copyFrom(Profile copy)
	{
		// The merge runs only when both profiles carry the same table id. Merging a profile with
		// id 7 into one with id 8 changes nothing and reports nothing.
		if(this.userTableId == copy.userTableId)
		{
			this.userIdentity = copy.userIdentity;
			this.firstName = copy.firstName;
			this.shortName = copy.shortName;
			this.email = copy.email;
			this.gender = copy.gender;
			this.mobilePhone = copy.mobilePhone;
			this.country = copy.country;
			this.presence = copy.presence;
			this.statusMessage = copy.statusMessage;
			this.friendShipStatus = copy.friendShipStatus;
			this.device = copy.device;
			this.deviceToken = copy.deviceToken;
			this.hasImage = copy.hasImage;
			this.imagePath = copy.imagePath;
			this.profileImagePathThumb = copy.profileImagePathThumb;
			this.profileImagePathCrop = copy.profileImagePathCrop;
			this.birthday = copy.birthday;
			this.birthDayMilis = copy.birthDayMilis;
			this.ringEmail = copy.ringEmail;
			this.updateTime = copy.updateTime;
			this.contactUpdateTime = copy.contactUpdateTime;
			this.status = copy.status;
			this.totalFriend = copy.totalFriend;
			this.commonFriend = copy.commonFriend;
			this.friendTag = copy.friendTag;
			this.hasCoverImage = copy.hasCoverImage;
			this.coverImagePath = copy.coverImagePath;
			this.emailPrivacy = copy.emailPrivacy;
			this.mobilePrivacy = copy.mobilePrivacy;
			this.profileImagePrivacy = copy.profileImagePrivacy;
			this.birthdayPrivacy = copy.birthdayPrivacy;
			this.coverImagePrivacy = copy.coverImagePrivacy;
			this.countryId = copy.countryId;
			this.profileImageId = copy.profileImageId;
			this.coverImageId = copy.coverImageId;
			this.userTableId = copy.userTableId;
			this.balance = copy.balance;
			this.friendActive = copy.friendActive;
			this.startX = copy.startX;
			this.startY = copy.startY;
			this.mobileDialingCode = copy.mobileDialingCode;
			this.contactType = copy.contactType;
			this.currentCity = copy.currentCity;
			this.homeCity = copy.homeCity;
			this.marriageDay = copy.marriageDay;
			this.aboutMe = copy.aboutMe;
			this.marriageDayString = copy.marriageDayString;
			this.formatedUId = copy.formatedUId;
			this.matchedBy = copy.matchedBy;
			this.editSelect = copy.editSelect;
			this.isHeader = copy.isHeader;
			this.feedAccess = copy.feedAccess;
			this.callAccess = copy.callAccess;
			this.chatAccess = copy.chatAccess;
		}
	}

	// 1 when any of feed, call or chat access is set, otherwise 0
	public int hasAnyAccess()
	{
		if (feedAccess == 0 && callAccess == 0 && chatAccess == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * True for any type other than 1, for example 5, which fromJson reads extra page fields for.
	 */
	public boolean isNotNormalProfile()
	{
		return profileType != 1;
	}

	public int getFriendActive()
	{
		return friendActive;
	}

	public long getLastActiveTime()
	{
		return lastActiveTime;
	}

	public int getFriendShipStatus()
	{
		return friendShipStatus;
	}

	public String getFriendTag()
	{
		return friendTag;
	}

	/**
	 * Maps null to "" and trims surrounding spaces, unlike getFirstNameRaw; NameComparator and
	 * getFirstNameTruncated depend on this.
	 */
	public String getFirstName()
	{
		if(this.firstName == null) {
			return "";
		}

		return this.firstName.trim();
	}
	public String getGender() 
	{
		return gender;
	}
	
	public String getHomeCity()
	{
		return homeCity;
	}
		
	
	/**
	 * The base URL is prepended only to a non-empty path; a null or empty path is returned
	 * unchanged.
	 */
	public String getProfileImageUrlThumb()
	{
		if(profileImagePathThumb != null &&  profileImagePathThumb.length() > 0) {
				return UserHelper.getImageBaseUrl() + profileImagePathThumb;
		}

		return profileImagePathThumb;
	}
	
	public String getImagePath() 
	{	
		return imagePath;
	}

	public int getIsFavorite()
	{
		return isFavorite;
	}

	public int getIsRecentSeen()
	{
		return isRecentSeen;
	}
	
	public long getMarriageDay() 
	{
		return marriageDay;
	}
	
	public int getMatchedBy() 
	{
		return matchedBy;
	}
	
	public String getMobileDialingCode() 
	{
		return mobileDialingCode;
	}
	public String getMobilePhone() 
	{
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone)
	{
		this.mobilePhone = mobilePhone;
	}

	/**
	 * The dialing code and number are joined with no separator, so code "+1" and number "5551234"
	 * give "+15551234". An empty or null number, or a null code, gives "".
	 */
	public String getMobilePhoneWithPrefix()
	{
		if(mobilePhone != null && mobileDialingCode != null && mobilePhone.length() > 0) {
			return (mobileDialingCode + mobilePhone);
		}

		return "";
	}
	
	public int getMobilePrivacy() 
	{
		return mobilePrivacy;
	}

	public String getCoverImageKey()
	{
		return coverImageKey;
	}

	public String getMobilePhoneRaw()
	{
		return mobilePhone;
	}

	public int getProfileColor()
	{
		return profileColor;
	}

	/**
	 * Privacy 1 always shows the image, privacy 2 shows it only when friendShipStatus is 1, and
	 * any other combination yields "".
	 */
	public String getProfileImageUrlVisible()
	{
		if(this.profileImagePrivacy == 1) {
			return getProfileImageUrlFull();
		} else if(this.profileImagePrivacy == 2 && this.friendShipStatus == 1) {
			return getProfileImageUrlFull();
		} else {
			return "";
		}
	}
	
	/**
	 * Same rule as the thumb getter but for the crop path that setImagePath derives.
	 */
	public String getProfileImageUrlFull()
	{
		if(profileImagePathCrop != null && profileImagePathCrop.length() > 0) {
				return UserHelper.getImageBaseUrl()+ profileImagePathCrop;
		}

		return profileImagePathCrop;
	}
	
	/**
	 * Inserts "p" right after the last slash of the stored path, so "a/b.jpg" becomes the base URL
	 * plus "a/pb.jpg"; with no slash, lastIndexOf gives -1 and the "p" goes at the very start.
	 */
	public String getPrefixedImagePath()
	{
		if(imagePath != null && imagePath.length() > 0)
		{	
			StringBuilder sb = new StringBuilder(imagePath);
			int imageStartIndex = sb.lastIndexOf("/");
			sb.insert(imageStartIndex + 1, "p");
			
			return UserHelper.getImageBaseUrl()+ sb;
		}

		return imagePath;
	}

	/**
	 * Get the url for the preview thumb; only valid if the permission is correct
	 *
	 * @return String Url
	 */
	public String getThumbUrlVisible()
	{
		// Same privacy and friendship rules as getProfileImageUrlVisible, applied to the thumb
		// URL.
		if(this.profileImagePrivacy == 1)
		{
			return getProfileImageUrlThumb();
		}
		else if(this.profileImagePrivacy == 2 && this.friendShipStatus == 1)
		{
			return getProfileImageUrlThumb();
		}
		else
		{
			return "";
		}		
	}
	
	public String getStatusText()
	{
		return statusMessage;
	}
	
	/**
	 * The keys "uId" and "utId" and the first-name key are read with getString or getLong, which
	 * throw when the key is missing; any exception is logged and null is returned, so callers must
	 * handle null. Optional keys are guarded by has() and otherwise keep the field defaults.
	 */
	static public Profile fromJson(String tag, JSONObject jsonObjectData)
	{
		try 
		{
			Profile p = new Profile();

			p.setUserIdentity(jsonObjectData
					.getString("uId"));

			p.setProfileType(jsonObjectData.optInt("pType", 1));

			if(jsonObjectData.has("isFlr"))
			{
				p.setFollower(jsonObjectData.getBoolean("isFlr"));
			}

			if(jsonObjectData.has("flrc"))
			{
				p.setFollowerCount(jsonObjectData.getLong("flrc"));
			}

			if(jsonObjectData.has("flngc"))
			{
				p.setFollowingCount(jsonObjectData.getLong("flngc"));
			}

			if (jsonObjectData.has(ParamKeys.elKey))
				p.setEmail(jsonObjectData.getString(ParamKeys.elKey));
			if (jsonObjectData.has(ParamKeys.genderKey))
				p.setGender(jsonObjectData.getString(ParamKeys.genderKey));
			if (jsonObjectData.has(ParamKeys.mobileDcKey))
				p.setMobileDialingCode(jsonObjectData .getString(ParamKeys.mobileDcKey));
			if (jsonObjectData.has(ParamKeys.mobileKey))
				p.setMobilePhone(jsonObjectData.getString(ParamKeys.mobileKey));
			// An empty first name falls back to the user identity, so the profile always gets some
			// display name.
			if (jsonObjectData.getString(ParamKeys.firstNameKey) != null && jsonObjectData.getString(ParamKeys.firstNameKey).length() >= 1)
				p.setFirstName(jsonObjectData.getString(ParamKeys.firstNameKey));
			else
				p.setFirstName(jsonObjectData.getString("uId"));

			if (jsonObjectData.has(ParamKeys.countryKey))
				p.setCountry(jsonObjectData.getString(ParamKeys.countryKey));
			// Goes through the setter, so profileColor is computed here from the table id and the
			// identity set above.
			p.setUserTableId(jsonObjectData.getLong("utId"));
			if (jsonObjectData.has(ParamKeys.deviceTokenKey))
				p.setDeviceToken(jsonObjectData.getString(ParamKeys.deviceTokenKey));
			// The explicit defaults for ringEmail, friendship status and friend tag below match
			// the field initial values of the new object.
			if (jsonObjectData.has(ParamKeys.reKey))
				p.setRingEmail(jsonObjectData.getString(ParamKeys.reKey));
			else
				p.setRingEmail("");
			
			if (jsonObjectData.has(ParamKeys.friendsKey))
				p.setFriendShipStatus(jsonObjectData.getInt(ParamKeys.friendsKey));
			else
				p.setFriendShipStatus(0);
			

			if (jsonObjectData.has(ParamKeys.birthDayKey))
			{
				// Stored as the raw received text; birthDayMilis and its formatted text are not
				// touched here.
				p.setBirthday(jsonObjectData.getString(ParamKeys.birthDayKey));
				Logger.debug(tag, "Birthdate without change:" + jsonObjectData.getString(ParamKeys.birthDayKey) );
			}
			
			if (jsonObjectData.has(ParamKeys.profileImageKey))
			{
				String profile_image_url = jsonObjectData.getString(ParamKeys.profileImageKey);
				// A value must have more than one character to count as an image. setImagePath
				// also derives the thumb and crop paths and sets hasImage itself.
				if(profile_image_url.length() > 1)
				{
					p.setImagePath(profile_image_url);
					p.setHasImage(true);					
					Logger.debug(ParamKeys.profileImageKey, profile_image_url);
				}
				else
				{
					p.setHasImage(false);
				}
			}
			else
			{
				p.setHasImage(false);
			}
			
			if (jsonObjectData.has(ParamKeys.coverImageKey))
			{
				String cover_image_url = jsonObjectData.getString(ParamKeys.coverImageKey);
				// Same rule as the profile image: one character or less means no cover image and
				// leaves coverImagePath at "".
				if(cover_image_url.length() > 1)
				{
					p.setCoverImagePath(cover_image_url);
					p.setHasCoverImage(true);
				}
				else
				{
					p.setHasCoverImage(false);
				}
			}
			else
			{
				p.setHasCoverImage(false);
			}
						
			if(jsonObjectData.has("pvc"))
			{
				JSONArray privacyArr = jsonObjectData.getJSONArray("pvc"); 
			
				// The array position is matched against the ParamKeys privacy indexes to pick which
				// privacy setter receives the value. Positions that match no index are ignored. A
				// shorter array leaves the remaining privacy fields at their default of 1.
				for(int i=0; i < privacyArr.length(); i++)
				{
					int privacyValue = privacyArr.getInt(i);
					if(i == ParamKeys.emailPrivacyIndex)
					{
						p.setEmailPrivacy(privacyValue);
					}
					else if(i == ParamKeys.mobilePrivacyIndex)
					{
						p.setMobilePrivacy(privacyValue);
					}
					else if(i == ParamKeys.profileImagePrivacyIndex)
					{
						p.setProfileImagePrivacy(privacyValue);
					}
					else if(i == ParamKeys.birthdayPrivacyIndex)
					{
						p.setBirthdayPrivacy(privacyValue);
					}
					else if(i == ParamKeys.coverImagePrivacyIndex)
					{
						p.setCoverImagePrivacy(privacyValue);
					}
				}
			}
			
			if (jsonObjectData.has(ParamKeys.utKey))
				p.setUpdateTime(jsonObjectData.getLong(ParamKeys.utKey));

			if (jsonObjectData.has(ParamKeys.cutKey))
				p.setContactUpdateTime(jsonObjectData.getLong(ParamKeys.cutKey));

			if (jsonObjectData.has(ParamKeys.tagKey))
			{
				p.setFriendTag(jsonObjectData.getString(ParamKeys.tagKey));
			}
			else
				p.setFriendTag("");


			if (jsonObjectData.has(ParamKeys.statusKey))
				p.setStatus(jsonObjectData.getInt(ParamKeys.statusKey));

			if (jsonObjectData.has("cnId"))
				p.setCountryId(jsonObjectData.getInt("cnId"));

			if (jsonObjectData.has("prImId"))
			{
				p.setProfileImageId(jsonObjectData.getString("prImId"));
			}

			if (jsonObjectData.has("cImId"))
			{
				p.setCoverImageId(jsonObjectData.getString("cImId"));
			}

			if (jsonObjectData.has(ParamKeys.balanceKey))
				p.setBalance(jsonObjectData.getLong(ParamKeys.balanceKey));

			if (jsonObjectData.has("actv"))
				p.setFriendActive(jsonObjectData.getInt("actv"));
			
			if (jsonObjectData.has(ParamKeys.cimXKey))
				p.setStartX(jsonObjectData.getInt(ParamKeys.cimXKey));

			if (jsonObjectData.has(ParamKeys.cimYKey))
				p.setStartY(jsonObjectData.getInt(ParamKeys.cimYKey));

			if (jsonObjectData.has("ct"))
				p.setContactType(jsonObjectData.getInt("ct"));

			if (jsonObjectData.has("cc"))
				p.setCurrentCity(jsonObjectData.getString("cc"));

			if (jsonObjectData.has("hc"))
				p.setHomeCity(jsonObjectData.getString("hc"));

			if (jsonObjectData.has("mDay"))
				p.setMarriageDay(jsonObjectData.getLong("mDay"));

			if (jsonObjectData.has("am"))
			{
				p.setAboutMe(jsonObjectData.getString("am"));
			}
			if (jsonObjectData.has("tf"))
				p.setTotalFriend(jsonObjectData.getInt("tf"));

			if (jsonObjectData.has("nmf"))
			{
				p.setCommonFriend(jsonObjectData.getInt("nmf"));
			}

			if (jsonObjectData.has("mb"))
				p.setMatchedBy(jsonObjectData.getInt("mb"));

			if (jsonObjectData.has("fda"))
				p.setFeedAccess(jsonObjectData.getInt("fda"));

			if (jsonObjectData.has("cla"))
				p.setCallAccess(jsonObjectData.getInt("cla"));

			if (jsonObjectData.has("chta"))
				p.setChatAccess(jsonObjectData.getInt("chta"));

			p.setProfileType(jsonObjectData.optInt("pType", 1));

			// Only non-normal profiles read the extra page fields. Type 5 also reads counts, a
			// volunteer flag and a feed URL with defaults 0, false and "". The page owner comes
			// from "npDTO" and only falls back to "celebInfo" when "npDTO" is absent.
			if(p.isNotNormalProfile())
			{
				if (p.getProfileType() == 5)
				{
					p.setRecipientCount(jsonObjectData.optLong("rcpntCnt", 0));
					p.setContributorCount(jsonObjectData.optLong("cntrbtrCnt", 0));
					p.setVolunteer(jsonObjectData.optBoolean("isVlntr", false));

					p.setFeedUrl(jsonObjectData.optString("fdUrl", ""));
				}

				if (jsonObjectData.has("npDTO"))
				{
					p.setPageOwnerId(jsonObjectData.getJSONObject("npDTO").optLong("pgOwnr", 0));
				}
				else if (jsonObjectData.has("celebInfo"))
				{
					p.setPageOwnerId(jsonObjectData.getJSONObject("celebInfo").optLong("pgOwnr", 0));
				}
			}

			return p;

		} 
		catch (Exception e)
		{
			// Both the message and the full exception are logged, then control falls through to
			// the null return below.
			Logger.error(tag, e.toString());
			Logger.error(tag, e);			
		}
		return null;
	}

	/**
	 * Merges packet attributes into the given profile, or into a new one when p is null. Each
	 * field is written only when its isXSet check is true, so unset attributes keep the values
	 * already in p.
	 */
	static public Profile fromPartial(String tag, Profile p,
									  CommonPacketAttributes json) {
		try {

			if(p == null)
			{
				p = new Profile();
			}

			// Runs before the identity check, so a passed-in profile may get its table id changed
			// even when this method then returns null.
			if(json.isUserIdSet())
			{
				p.setUserTableId(json.getUserId());
			}

			// Without a user identity the method returns null instead of p, including when a
			// profile was passed in.
			if(json.isUserIdentitySet())
			{
				p.setUserIdentity(json.getUserIdentity());					

				if (json.isUserNameSet())
					p.setFirstName(json.getUserName());

				if (json.isProfileImageSet())
				{
					String profile_image_url = json.getProfileImage();
					if(profile_image_url.length() > 1)
					{
						p.setImagePath(profile_image_url);
						p.setHasImage(true);
					}
					else
					{
						p.setHasImage(false);
					}
				}
				else
				{
					// Unlike the other attributes, a missing profile image clears hasImage but
					// leaves imagePath and the derived paths as they were.
					p.setHasImage(false);
				}

                if (json.isProfileImageIdSet())
                {
                    p.setProfileImageId(json.getProfileImageId());
                }

				if (json.isUpdateTimeSet())
					p.setUpdateTime(json.getUpdateTime());
				
				if (json.isContactUpdateTimeSet())
					p.setContactUpdateTime(json.getContactUpdateTime());
				
				if (json.isContactTypeSet())
					p.setContactType(json.getContactType());
				
				// The deleted value from the packet is kept in the status field.
				if (json.isDeletedSet())
					p.setStatus(json.getDeleted());

				if (json.isFriendshipStatusSet())
					p.setFriendShipStatus(json.getFriendshipStatus());

				if (json.isMutualFriendCountSet())
				{
					p.setCommonFriend(json.getMutualFriendCount());
				}

				if (json.isFeedAccessSet())
					p.setFeedAccess(json.getFeedAccess());

				if (json.isCallAccessSet())
					p.setCallAccess(json.getCallAccess());

				if (json.isChatAccessSet())
					p.setChatAccess(json.getChatAccess());

				if (json.isContactAddedTimeSet())
					p.setContactAddedTime(json.getContactAddedTime());

				if (json.isStatusTextSet())
					p.setStatusText(json.getStatusText());


				if (json.isFeatureTypeSet())
				{
					// The numeric feature type is stored as text, so 3 becomes "3".
					p.setFriendTag(""+json.getFeatureType());
				}

			}
			else
				return null;

			return p;

		} catch (Exception e) {
			// Any exception, including a null json argument, is logged and turns the result into
			// null.
			Logger.error(tag, e);
			return null;
		}
	}
	
	public void setHasImage(boolean hasImage1)
	{
		this.hasImage = hasImage1;
	}
	
	public boolean hasImageFlag()
	{
		return hasImage;
	}
	
	public void setUpdateTime(long updateTime1)
	{
		this.updateTime = updateTime1;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setFollowerCount(long value)
	{

	}

	public void setCommonFriend(int value)
	{
		commonFriend = value;
	}

	public void setFollower(boolean value)
	{

	}

	public void setFeedUrl(String value)
	{

	}

	public void setContributorCount(long value)
	{

	}

	public void setRecipientCount(long value)
	{

	}

	public void setFollowingCount(long value)
	{

	}

	public void setPageOwnerId(long value)
	{

	}

	public void setVolunteer(boolean value)
	{

	}

	public void setRecentSeen(int value)
	{
		isRecentSeen = value;
	}
	
	public long getContactAddedTime()
	{
		return contactAddedTime;
	}

	public long getContactRecentExpireTime()
	{
		return contactRecentExpireTime;
	}

	public void setContactRecentExpireTime(long expire_time)
	{
		contactRecentExpireTime = expire_time;
	}

	public void setContactAddedTime(long incomingTime)
	{
		contactAddedTime = incomingTime;
	}
	
	public void setPresence(int presence)
	{
		this.presence = presence;
	}
	
	public void setUserType(int userType)
	{
		this.userType = userType;
	}
	
	public boolean isProfileTypeNormal()
	{
		return profileType == 1;
	}
	
	public void setStatusText(String status)
	{
		this.statusMessage = status;
	}
	
	/**
	 * Names longer than 30 characters become their first 30 characters plus "...", 33 in all; a
	 * name of exactly 30 is kept whole. firstName must not be null, which setFirstName ensures
	 * before calling.
	 */
	public void shortenFirstName()
	{
		if( firstName.length() > 30 )
		{
			shortName = firstName.substring(0, 30) + "...";			
		}
		else
		{
			shortName = firstName;
		}
	}
	
	/**
	 * Compares rhs to lhs, so sorting puts the newest update time first: times 100 and 200 sort as
	 * 200, 100. Long.compare avoids the overflow a subtraction cast to int could cause.
	 */
	static public class UpdateTimeComparator implements Comparator<Profile> 
	{

		@Override
		public int compare(Profile lhs, Profile rhs) 
		{
			return Long.compare(rhs.getUpdateTime(), lhs.getUpdateTime());
		}
	}

	/**
	 * Case-insensitive order on the trimmed first name; a null name compares as "" through
	 * getFirstName.
	 */
	static public class NameComparator implements Comparator<Profile>
	{

		@Override
		public int compare(Profile lhs, Profile rhs)
		{
			return lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
		}
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}
	
	public void setSelected(boolean hasSelected) 
	{
		this.selected =hasSelected;	
		
	}
	
	/**
	 * Also rewrites marriageDayString, which is "N/A" for 0.
	 */
	public void setMarriageDay(long marriageDay)
	{
		this.marriageDay = marriageDay;
		updateMarriageDayText();
	}
	
	public void setAboutMe(String aboutMe)
	{
		this.aboutMe = aboutMe;
	}

	/**
	 * Derives the thumb and crop paths by inserting "pthumb" and "pcrp" after the last slash:
	 * "u/1/img.jpg" gives "u/1/pthumbimg.jpg" and "u/1/pcrpimg.jpg". A path with no slash gets the
	 * prefix at the start. A null or empty path clears all three paths and hasImage.
	 */
	public void setImagePath(String imagePath1)
	{
		if(imagePath1 != null && imagePath1.length() > 0)
		{
			this.imagePath = imagePath1;

			StringBuilder sb1 = new StringBuilder(imagePath1);
			StringBuilder sb2 = new StringBuilder(imagePath1);

			int imageStartIndex = sb1.lastIndexOf("/");
			sb1.insert(imageStartIndex + 1, "pthumb");
			sb2.insert(imageStartIndex + 1, "pcrp");

			this.profileImagePathThumb = sb1.toString();
			this.profileImagePathCrop = sb2.toString();

			hasImage = true;
		}
		else
		{
			this.imagePath = "";
			this.profileImagePathThumb = "";
			this.profileImagePathCrop = "";
			this.hasImage = false;
		}

	}
	
	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}
	
	public String getBirthday()
	{
		return birthday;
	}
	
	public boolean isSelectedFlag() 
	{
		return this.selected;
	}
	
	/**
	 * Overwrites the birthday text with the formatted date, replacing any text stored by
	 * setBirthday; 0 gives "N/A".
	 */
	public void setBirthDayMilis(long milis) 
	{
		birthDayMilis = milis;
		updateBirthdayText();
	}
	
	public void setHasCoverImage(boolean hasCoverImage1)
	{
		this.hasCoverImage = hasCoverImage1;
	}
	
	/**
	 * Unlike setImagePath, no derived paths are built; a null or empty path clears the path and
	 * the flag.
	 */
	public void setCoverImagePath(String coverImagePath1)
	{
		if(coverImagePath1 != null && coverImagePath1.length() > 0)
		{
			this.coverImagePath = coverImagePath1;
			hasCoverImage = true;
		}
		else
		{
			this.coverImagePath = "";
			this.hasCoverImage = false;
		}

	}
	
	public String getCoverImagePath()
	{
		return coverImagePath;
	}

	public int getEmailPrivacy()
	{
		return emailPrivacy;
	}

	public int getUserType() {
		return this.userType;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setEmailPrivacy(int pvc0) {
		this.emailPrivacy = pvc0;
	}

	public void setProfileImagePrivacy(int pvc2) { this.profileImagePrivacy = pvc2; }

	public int getProfileImagePrivacy()
	{
		return profileImagePrivacy;
	}

	public int getCoverImagePrivacy()
	{
		return coverImagePrivacy;
	}


	public void setTotalFriend(int total)
	{
		this.totalFriend = total;
	}

	/**
	 * Compares the boxed value with 0 by unboxing, so it relies on birthDayMilis being set first,
	 * as setBirthDayMilis does. The pattern gives a short month name, a two-digit day, a comma
	 * with no space, and a four-digit year.
	 */
	private void updateBirthdayText()
	{
		if(birthDayMilis == 0)
		{
			this.birthday = "N/A";
		}
		else
		{
			this.birthday = DateUtils.formatDate(birthDayMilis, "MMM dd,yyyy");
		}
	}

	private void updateMarriageDayText()
	{
		if(marriageDay == 0)
		{
			this.marriageDayString = "N/A";
		}
		else
		{
			this.marriageDayString = DateUtils.formatDate(marriageDay, "MMM dd,yyyy");
		}
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setCountryId(int countryId)
	{
		this.countryId = countryId;
	}

	public void setProfileImageId(String profileImageId1)
	{
		this.profileImageId = profileImageId1;
	}


	public void setBirthdayPrivacy(int pvc3)
	{
		this.birthdayPrivacy = pvc3;
	}

	public int getBirthdayPrivacy()
	{
		return birthdayPrivacy;
	}

	public void setCoverImagePrivacy(int pvc4)
	{
		this.coverImagePrivacy = pvc4;
	}


	/**
	 * Recomputes profileColor; the color uses whatever identity is stored at this moment, and a
	 * later setUserIdentity does not recompute it.
	 */
	public void setUserTableId(long userTableId)
	{
		this.userTableId = userTableId;
		computeProfileColor();
	}

	public long getUserTableId()
	{
		return userTableId;
	}

	public void setFriendShipStatus(int friendShipStatus1)
	{
		this.friendShipStatus = friendShipStatus1;
	}

	public void setDeviceToken(String deviceToken1)
	{
		this.deviceToken = deviceToken1;
	}

	/**
	 * Also refreshes formatedUId. A null identity throws from the copy in updateFormattedUid,
	 * which is outside that method's try block.
	 */
	public void setUserIdentity(String userIdentity)
	{
		this.userIdentity = userIdentity;
		updateFormattedUid();

	}

	public String getUserIdentity()
	{
		return userIdentity;
	}


	@Override
	public String toString() {
		return "Profile{" +
				"userIdentity='" + userIdentity + '\'' +
				", firstName='" + firstName + '\'' +
				", email='" + email + '\'' +
				", gender='" + gender + '\'' +
				", mobilePhone='" + mobilePhone + '\'' +
				", country='" + country + '\'' +
				", presence=" + presence +
				", whatisInYourMind='" + statusMessage + '\'' +
				", friendShipStatus=" + friendShipStatus +
				", device=" + device +
				", deviceToken='" + deviceToken + '\'' +
				", hasImage=" + hasImage +
				", imagePath='" + imagePath + '\'' +
				", profileImagePathThumb='" + profileImagePathThumb + '\'' +
				", profileImagePathCrop='" + profileImagePathCrop + '\'' +
				", birthday='" + birthday + '\'' +
				", birthDayMiliSeconds=" + birthDayMilis +
				", ringEmail='" + ringEmail + '\'' +
				", updateTime=" + updateTime +
				", contactUpdateTime=" + contactUpdateTime +
				", isRecent=" + isRecent +
				", contactAddedTime=" + contactAddedTime +
				", contactRecentExpireTime=" + contactRecentExpireTime +
				", isRecentSeen=" + isRecentSeen +
				", status=" + status +
				", totalFriend=" + totalFriend +
				", commonFriend=" + commonFriend +
				", friendTag='" + friendTag + '\'' +
				", hasCoverImage=" + hasCoverImage +
				", coverImagePath='" + coverImagePath + '\'' +
				", emailprivacy=" + emailPrivacy +
				", mobileprivacy=" + mobilePrivacy +
				", profileimageprivacy=" + profileImagePrivacy +
				", birthdayprivacy=" + birthdayPrivacy +
				", coverimageprivacy=" + coverImagePrivacy +
				", countryId=" + countryId +
				", profileImageId=" + profileImageId +
				", coverImageId=" + coverImageId +
				", userTableId=" + userTableId +
				", balance=" + balance +
				", friendActive=" + friendActive +
				", startX=" + startX +
				", startY=" + startY +
				", mobileDialingCode='" + mobileDialingCode + '\'' +
				", contactType=" + contactType +
				", currentCity='" + currentCity + '\'' +
				", homeCity='" + homeCity + '\'' +
				", marriageDay=" + marriageDay +
				", aboutMe='" + aboutMe + '\'' +
				", marriageDayString='" + marriageDayString + '\'' +
				", feedAccess=" + feedAccess +
				", callAccess=" + callAccess +
				", chatAccess=" + chatAccess +
				", formatedUId='" + formatedUId + '\'' +
				", matchedBy=" + matchedBy +
				", isFavorite=" + isFavorite +
				", numberOfCalls=" + numberOfCalls +
				", numberOfChats=" + numberOfChats +
				", isTop=" + isTop +
				", profileColor=" + profileColor +
				", isSelected=" + isSelected +
				", is_in_total_favorite=" + is_in_total_favorite +
				", editSelect=" + editSelect +
				", TAG='" + TAG + '\'' +
				", isHeader=" + isHeader +
				", profileImageId= " + profileImageId +
				'}';
	}

	/**
	 * Keeps the last N characters of the identity, N being the display length from UserHelper, and
	 * puts a space at N/2. If N were 8, "2110012345" would give "10012345" and then "1001 2345".
	 * When the identity is shorter than N, substring throws and the fallback drops the first two
	 * characters, for example "12345" becomes "345"; identities of two characters or fewer are
	 * kept whole.
	 */
	private void updateFormattedUid()
	{
		String userId = new String(userIdentity);
		try {
			final int length = UserHelper.getUidDisplayLength();
			formatedUId = userId.substring(userId.length() - length);
			int half =  length/2;
			formatedUId = formatedUId.substring(0, half) + " " + formatedUId.substring(half);
		} catch (Exception e)
		{
			try {
				if(userIdentity.length() > 2)
				{
					formatedUId = userId.substring(2);
				}
				else
				{
					formatedUId = userId;
				}
			} catch (Exception e1)
			{
				formatedUId = userId;
			}
		}
	}

	/**
	 * Same formatting as updateFormattedUid, but for any id passed in. Short ids of two characters
	 * or fewer stay unchanged, and failures inside the fallback are swallowed. A null argument is
	 * first turned into the four-character text "null" by the concatenation.
	 */
	public static String formatUid(String uId)
	{
		String userId = "" + uId;
		try {
			final int length = UserHelper.getUidDisplayLength();
			userId = userId.substring(userId.length() - length);
			int half =  length/2;
			userId = userId.substring(0, half) + " " + userId.substring(half);
		} catch (Exception e)
		{
			try {

				if(uId.length() > 2)
				{
					userId = userId.substring(2);
				}
			} catch (Exception e1)
			{
			}
		}
		return userId;
	}

	public String getFormatedUId()
	{
		return formatedUId;
	}

	public String getEmail()
	{
		return email;
	}

	public void setCoverImageKey(String coverImgKey)
	{
		this.coverImageKey = coverImgKey;
	}

	public String getDeviceToken()
	{
		return deviceToken;
	}

	public void setRingEmail(String ringEmail)
	{
		this.ringEmail = ringEmail;
	}

	public String getRingEmail()
	{
		return ringEmail;
	}

	public int getStatus()
	{
		return status;
	}
	
	public int getTotalFriend()
	{
		return totalFriend;
	}
	
	public int getCommonFriend()
	{
		return commonFriend;
	}
	
	public int getCountryId()
	{
		return countryId;
	}

	public long getBalance()
	{
		return balance;
	}
	public void setBalance(long balance) {
		this.balance = balance;
	}
	
	public void setFriendActive(int value)
	{
		this.friendActive = value;
	}
	
	public void setStartX(int x)
	{
		this.startX = x;
	}
	
	public void setStartY(int y)
	{
		this.startY = y; 
	}
	
	public int getStartX()
	{
		return this.startX;
	}
	
	public int getStartY()
	{
		return this.startY; 
	}
	
	public void setContactUpdateTime(long updateTime)
	{
		this.contactUpdateTime = updateTime;
	}

	public void setLastActiveTime(long time)
	{
		lastActiveTime = time;
	}
	
	public long getContactUpdateTime()
	{
		return this.contactUpdateTime;
	}

	public int getPresence()
	{
		return presence;
	}
	 
	public void setMobileDialingCode(String code) 
	{
		this.mobileDialingCode = code; 
		
	}

	public void setMobilePrivacy(int pvc1)
	{
		this.mobilePrivacy = pvc1;
	}

	public void setFriendTag(String tag)
	{
		this.friendTag = tag;
		
	}
	
	public void setContactType(int contactType)
	{
		this.contactType = contactType;
	}
	
	public int getContactType()
	{
		return this.contactType;
	}

	/**
	 * Uses the trimmed name and cuts it to the limit plus "...", so a limit of 5 turns "Abcdefgh"
	 * into "Abcde...". A negative limit makes substring throw, which is caught and gives "".
	 */
	public String getFirstNameTruncated(int length)
	{
		String name = getFirstName();

		if (name != null) {
			try {
				if(name.length() > length)
				{
					name = name.substring(0, length) + "...";
				}
			}
			catch (Exception e) {
				return "";
			}
		} else {
			return "";
		}

		return name;
	}

	public void setNumberOfCalls(long count)
	{
		this.numberOfCalls = count;
	}

	public void setNumberOfChats(long count)
	{
		this.numberOfChats = count;
	}

	public void setChatAccess(int access)
	{
		this.chatAccess = access;
	}

	public void setFeedAccess(int feedAccess)
	{
		this.feedAccess = feedAccess;
	}

	public void setCallAccess(int callAccess)
	{
		this.callAccess = callAccess;
	}

	public int getFeedAccess()
	{
		return feedAccess;
	}

	public int getCallAccess()
	{
		return callAccess;
	}


	public int getChatAccess()
	{
		return chatAccess;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}


	public void setCurrentCity(String value)
	{
		this.currentCity = value;
	}

	public String getCurrentCity()
	{
		return currentCity;
	}

	public void setHomeCity(String city)
	{
		this.homeCity = city;
	}


	public void setIsFavorite(int isFavorite)
	{
		this.isFavorite = isFavorite;
	}

	public void setMatchedBy(int matchedBy)
	{
		this.matchedBy = matchedBy;
	}

	/**
	 * Returns the stored value untrimmed, unlike getFirstName.
	 */
	public String getFirstNameRaw()
	{
		return this.firstName;
	}

	/**
	 * Stores the name untrimmed and refreshes shortName; null sets both to "".
	 */
	public void setFirstName(String name)
	{
		if(name != null)
		{
			this.firstName = name;
			shortenFirstName();
		}
		else
		{
			this.firstName = "";
			this.shortName = "";
		}

	}

	public static int getColorForTag(long userTableId, String userIdentity)
	{
		return 0xffc8c8c8;
	}

	/**
	 * Uses the current table id and identity; setUserTableId calls it, so it runs again whenever
	 * the table id changes.
	 */
	public void computeProfileColor()
	{
		profileColor = getColorForTag(userTableId, userIdentity);
	}

	public int getProfileType()
	{
		return profileType;
	}

	/**
	 * This value decides isNotNormalProfile and so whether fromJson reads the page fields.
	 */
	public void setProfileType(int profileType)
	{
		this.profileType = profileType;
	}

	public String getAboutMe()
	{
		return aboutMe;
	}

	public void setCoverImageId(String coverImageId1)
	{
		this.coverImageId = coverImageId1;
	}

	public String getCoverImageId()
	{
		return coverImageId;
	}

	/**
	 * Derived by shortenFirstName, so it is at most 33 characters long, or "" after a null name.
	 */
	public String getShortName()
	{
		return shortName;
	}
}
