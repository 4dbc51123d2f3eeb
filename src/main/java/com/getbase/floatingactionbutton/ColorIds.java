/*
 * Declares only public static final int fields, each set by an int literal, so every one is a
 * compile-time constant. The compiler copies such values into any class that reads them, so after
 * a number here changes, every class using it must be recompiled or it keeps the old value. As
 * constant expressions they can also serve as switch case labels, where two equal labels in one
 * switch would not compile.
 */
package com.getbase.floatingactionbutton;

/**
 * Marked final, so it cannot be subclassed, and it declares no instance fields or methods, so all
 * use goes through the static fields.
 */
public final class ColorIds
{
    /**
     * Fields are listed in strictly rising value order, which also shows that no two share a
     * value. Each name ending in _dark is followed by the same name ending in _light with a value
     * one higher, as here: 2131099648, then 2131099649.
     */
    public static final int abc_background_cache_hint_selector_material_dark=2131099648;
    public static final int abc_background_cache_hint_selector_material_light=2131099649;
    public static final int abc_btn_colored_borderless_text_material=2131099650;
    public static final int abc_btn_colored_text_material=2131099651;
    public static final int abc_color_highlight_material=2131099652;
    /**
     * The run breaks here, jumping from 2131099652 to 2131099655, so adjacent fields need not
     * differ by one and a value cannot be derived from its position.
     */
    public static final int abc_hint_foreground_material_dark=2131099655;
    public static final int abc_hint_foreground_material_light=2131099656;
    public static final int abc_primary_text_disable_only_material_dark=2131099657;
    public static final int abc_primary_text_disable_only_material_light=2131099658;
    public static final int abc_primary_text_material_dark=2131099659;
    public static final int abc_primary_text_material_light=2131099660;
    public static final int abc_search_url_text=2131099661;
    public static final int abc_search_url_text_normal=2131099662;
    public static final int abc_search_url_text_pressed=2131099663;
    public static final int abc_search_url_text_selected=2131099664;
    public static final int abc_secondary_text_material_dark=2131099665;
    public static final int abc_secondary_text_material_light=2131099666;
    public static final int abc_tint_btn_checkable=2131099667;
    public static final int abc_tint_default=2131099668;
    public static final int abc_tint_edittext=2131099669;
    public static final int abc_tint_seek_thumb=2131099670;
    public static final int abc_tint_spinner=2131099671;
    public static final int abc_tint_switch_track=2131099672;
    /**
     * Another gap: 2131099672 is followed by 2131099674, and the next pair starts at 2131099684.
     */
    public static final int accent_material_dark=2131099674;
    public static final int accent_material_light=2131099675;
    public static final int background_floating_material_dark=2131099684;
    public static final int background_floating_material_light=2131099685;
    public static final int background_material_dark=2131099686;
    public static final int background_material_light=2131099687;
    public static final int bright_foreground_disabled_material_dark=2131099694;
    public static final int bright_foreground_disabled_material_light=2131099695;
    public static final int bright_foreground_inverse_material_dark=2131099696;
    public static final int bright_foreground_inverse_material_light=2131099697;
    public static final int bright_foreground_material_dark=2131099698;
    public static final int bright_foreground_material_light=2131099699;
    public static final int button_material_dark=2131099704;
    public static final int button_material_light=2131099705;
    public static final int dim_foreground_disabled_material_dark=2131099797;
    public static final int dim_foreground_disabled_material_light=2131099798;
    public static final int dim_foreground_material_dark=2131099799;
    public static final int dim_foreground_material_light=2131099800;
    public static final int error_color_material_dark=2131099809;
    public static final int error_color_material_light=2131099810;
    public static final int foreground_material_dark=2131099825;
    public static final int foreground_material_light=2131099826;
    public static final int highlighted_text_material_dark=2131099838;
    public static final int highlighted_text_material_light=2131099839;
    /**
     * In the grey group the order follows the names as text, not the numeric suffix, so grey_50
     * (2131099865) sits after grey_300 (2131099864).
     */
    public static final int material_blue_grey_800=2131099858;
    public static final int material_blue_grey_900=2131099859;
    public static final int material_blue_grey_950=2131099860;
    public static final int material_deep_teal_200=2131099861;
    public static final int material_deep_teal_500=2131099862;
    public static final int material_grey_100=2131099863;
    public static final int material_grey_300=2131099864;
    public static final int material_grey_50=2131099865;
    public static final int material_grey_600=2131099866;
    public static final int material_grey_800=2131099867;
    public static final int material_grey_850=2131099868;
    public static final int material_grey_900=2131099869;
    /**
     * Values jump from 2131099869 to 2131099954 here, then to 2131099983 for the next group.
     */
    public static final int notification_action_color_filter=2131099954;
    public static final int notification_icon_bg_color=2131099955;
    public static final int primary_dark_material_dark=2131099983;
    public static final int primary_dark_material_light=2131099984;
    public static final int primary_material_dark=2131099985;
    public static final int primary_material_light=2131099986;
    public static final int primary_text_default_material_dark=2131099987;
    public static final int primary_text_default_material_light=2131099988;
    public static final int primary_text_disabled_material_dark=2131099989;
    public static final int primary_text_disabled_material_light=2131099990;
    /**
     * The sequence jumps by 349 here, from 2131099990 to 2131100339, and red and ringIDColor hold
     * two consecutive values.
     */
    public static final int red = 2131100339;
    public static final int ringIDColor =2131100340;
    /**
     * The ripple pair starts at 2131100342, skipping 2131100341.
     */
    public static final int ripple_material_dark=2131100342;
    public static final int ripple_material_light=2131100343;
    public static final int secondary_text_default_material_dark=2131100377;
    public static final int secondary_text_default_material_light=2131100378;
    public static final int secondary_text_disabled_material_dark=2131100379;
    public static final int secondary_text_disabled_material_light=2131100380;
    public static final int switch_thumb_disabled_material_dark=2131100387;
    public static final int switch_thumb_disabled_material_light=2131100388;
    public static final int switch_thumb_material_dark=2131100389;
    public static final int switch_thumb_material_light=2131100390;
    public static final int switch_thumb_normal_material_dark=2131100391;
    public static final int switch_thumb_normal_material_light=2131100392;
    /**
     * The last and largest value, 2131100407, is far below Integer.MAX_VALUE (2147483647), so
     * every literal in the class fits an int.
     */
    public static final int tooltip_background_dark=2131100406;
    public static final int tooltip_background_light=2131100407;
}
