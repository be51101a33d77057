/*
 * Analytics event names for menu bar taps, content viewed from the home page, sections and the
 * notification list, poll votes and settings actions, plus two short keys. The values are
 * sentence-style labels that callers read as constants.
 */
package com.lanritro.utils;

public interface FlurryEventsConstants {
    /**
     * Menu bar taps, one for each destination.
     */
    public static final String MENU_BAR_HOME_TAPPED="Home tapped from menu bar";
    public static final String MENU_BAR_MULTIMEDIA_TAPPED="Multimedia tapped from menu bar";
    public static final String MENU_BAR_NEWS_TAPPED="News tapped from menu bar";
    public static final String MENU_BAR_POLL_TAPPED="Poll tapped from menu bar";
    public static final String MENU_BAR_REPORT_TAPPED="Report tapped from menu bar";
    public static final String MENU_BAR_SETTING_TAPPED="Setting tapped from menu bar";
    public static final String MENU_BAR_SOCIAL_TAPPED="Social tapped from menu bar";

    /**
     * Content opened from the home page.
     */
    public static final String HOMEPAGE_ABOUT_US_VIEWED="About us viewed from homepage";
    public static final String HOMEPAGE_NEWS_VIEWED="News views from homepage";
    public static final String HOMEPAGE_REPORT_VIEWED="Report viewed from homepage";
    public static final String HOMEPAGE_TWITTER_VIEWED="Twitter viewed from homepage";
    public static final String HOMEPAGE_VIDEO_VIEWED="Video viewed from homepage";

    /**
     * Actions inside individual sections: viewing polls, reports, videos and news, and submitting
     * a vote.
     */
    public static final String POLL_SECTION_POLL_VIEWED="Poll viewed from Poll section";
    public static final String POLL_SECTION_VOTE_SUBMITTED="Vote submitted from Poll section";
    public static final String REPORT_SECTION_REPORT_VIEWED="Report viewed from Report section";
    public static final String MULTIMEDIA_SECTION_VIDEO_VIEWED="Video viewed from Multimedia section";
    public static final String NEWS_VIEWED_NEWS_SECTION="News viewed from News section";
    public static final String NOTIFICATION_LIST_REPORT_VIEW="Report view from notification list";
    public static final String NOTIFICATION_LIST_VIDEO_VIEW="Video view from notification list";
    /**
     * Settings screen actions; the feedback entry records a send rather than a view.
     */
    public static final String SETTING_TAB_ABOUT_US="About Us viewed from Settings section";
    public static final String SETTING_TAB_PRIVACY_POLICY="Privacy Policy viewed from Settings section";
    public static final String SETTING_TAB_DISCLAIMER="Disclaimer viewed from Settings section";
    public static final String SETTING_TAB_FEEDBACK="Feedback sent";
    public static final String SETTING_TAB_CONTACT_US="Contact Us viewed from Settings section";
    public static final String SETTING_TAB_NOTIFICATION_LIST="Notification List viewed from Settings section";
    /**
     * Short lowercase keys, unlike the sentence labels above.
     */
    public static final String TITLE= "title";
    public static final String ID= "id";

}
