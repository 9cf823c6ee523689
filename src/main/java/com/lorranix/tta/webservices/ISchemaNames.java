/*
 * Collects directory attribute names as String constants, so code calling the service interfaces
 * can refer to them by name, for example as Item keys or in the attribute-name arrays those
 * methods take. Most values share one common prefix, a few are bare short names, and three use
 * other prefixes. Three pairs of constants hold the same value, so two names here do not always
 * mean two attributes.
 */
package com.lorranix.tta.webservices;

/**
 * Every field is implicitly public, static and final and is a compile-time constant, so the
 * compiler copies its value into each class that reads it; after changing a value, recompile those
 * classes or they keep the old string. A class that implements this interface can use the names
 * unqualified.
 */
public interface ISchemaNames {
  /**
   * A number of commonly used attribute names.
   */
  public static final String DN               = "dn";
  /**
   * Every value here is all lowercase, and String.equals is case-sensitive, so a name arriving in
   * another case will not equal these constants.
   */
  public static final String DESCRIPTION      = "description";
  public static final String HOST_LOCATION    = "l";
  public static final String DNS_NAME         = "scottadnsname";
  public static final String ENSEQUIVNAME     = "scottasessiontemplateowner";
  public static final String SESSIONSECURITY  = "scottasessionsecurity";
  public static final String THEME            = "scottatheme";

  public static final String USER_LOCALE      = "scottapreferredlocale";

  // Properties in App Objects
  public static final String AIP_BANDWIDTH = "scottaaipbandwidth";

  public static final String APPEARANCE = "scottaappearance";

  public static final String APP_KEY_MODE = "scottaapplicationkeymode";
  public static final String APPLET_HEIGHT = "scottaappletheight";
  public static final String APPLET_WIDTH = "scottaappletwidth";

  public static final String APPLICATION_PLACEMENT = "scottaapplicationplacement";
  /**
   * APP_NAME and COMMON_NAME both hold "cn"; because they are equal constants, using both as case
   * labels in one switch fails to compile as a duplicate label, and a Map keyed by them keeps one
   * entry.
   */
  public static final String APP_NAME = "cn";
  /**
   * APP_TYPE and OBJECT_CLASS end alike but are different strings, so matching by suffix would
   * confuse them, while equals keeps them apart.
   */
  public static final String APP_TYPE = "scottawebtopobjectclass";

  public static final String ARGUMENTS = "scottaarguments";

  public static final String AUTOWRAP = "scottaautowrap";
  public static final String AUXILIARY_APPS = "scottaauxiliaryapps";
  public static final String CGIPASSTHROUGH = "scottacgipassthrough";
  public static final String CODE_PAGE = "scottacodepage";
  public static final String COLUMNS = "scottacolumns";
  public static final String COMMON_NAME = "cn";
  public static final String COMPRESSION = "scottacompression";
  public static final String CONTINUOUS_MODE = "scottacontinuousmode";
  public static final String CONTROL_CODE = "scottacontrolcode";
  public static final String CURSOR_KEYMODE = "scottacursorkeymode"; 
  public static final String CURSOR = "scottacursor";
  public static final String DELAYED_UPDATE = "scottadelayedupdate";
  public static final String DISPLAY_ENGINE = "scottadisplayenginepage";
  public static final String DOCUMENT = "scottahtmldocument";
  public static final String EMULATOR = "scottaemulator";
  public static final String ENVIRONMENT = "scottaenvironment";

  public static final String EXTERNALDNSNAME = "scottasessionexternaldnsname";
  public static final String EXTERNALPORT = "scottasessionport";
  public static final String FILE_PATH = "scottafilepath";
  public static final String FIXED_FONT_SIZE = "scottafixedfontsize";
  public static final String FONT_FAMILY = "scottafontfamily";
  public static final String FONT_SIZE = "scottafontsize";

  public static final String FULL_SCREEN = "scottafullscreen";
  public static final String GRAPHICS_ACCELERATION = "scottagraphicsacceleration";

  /**
   * GROUP and WEBTOP_ITEM_PARENT hold the same string, so a value stored under one is read back
   * under the other.
   */
  public static final String GROUP = "scottawebtopobjectsources";

  public static final String HOSTS = "scottahosts";
  public static final String ICON = "scottaicon";
  public static final String INHERIRIT_WEBTOP = "scottainheritwebtop";
  public static final String INTERLACED_IMAGES = "scottainterlacedimages";

  public static final String KEYPAD_MODE = "scottakeypadmode";
  public static final String SCALABLE = "scottascalable";
  public static final String DYNAMICAPP = "scottavirtualapplication";
  public static final String CHARAPP = "scottacharacterapplication";
  /**
   * The three last-activity names are distinct strings, one per session kind named in the
   * constant, so each kind is read and written under its own key.
   */
  public static final String LAST_ACTIVITY_CDM = "scottacdmlastactivity";
  public static final String LAST_ACTIVITY_PRINT = "scottaprintlastactivity";
  public static final String LAST_ACTIVITY_EM = "scottaemulatorsessionlastactivity";

  public static final String LINES = "scottalines";
  public static final String LOCATION = "scottalocation";
  public static final String LOGIN_SCRIPT = "scottaloginscript";

  /**
   * LOGIN_TIME and SESSION_LOGINTIME hold the same string, so either constant reaches the same
   * attribute; changing one value alone would split them.
   */
  public static final String LOGIN_TIME = "scottasessionlogintime";
  public static final String MAX_INSTANCES = "scottamaxinstances";
  public static final String MIDDLE_MOUSE_TIMEOUT = "scottamiddlemousetimeout";
  public static final String OBJECT_CLASS = "objectclass";
  public static final String OUT_OF_PLACE = "scottaoutofplace";
  public static final String PASSWORD = "scottapassword";
  public static final String PASSWORD_TYPE = "scottapasswordtype";

  public static final String PEERDNSNAME = "scottasessionpeerdnsname";
  public static final String PRINT_COOKIE = "scottaprintcookie";
  public static final String PRINT_COPIES = "scottaprintcopies";
  public static final String PRINT_DOCNAME = "scottaprintname";
  public static final String PRINT_FILENAME = "scottaprintfilename";

  /**
   * Values are not always built from the constant name (PRINT_DOCNAME holds "scottaprintname", for
   * example), so take each value from here instead of deriving it from the name.
   */
  public static final String PRINT_FORMAT = "scottaprintformat";
  public static final String PRINT_FQNAME = "scottaprinttfnname";
  public static final String PRINT_PEEXTDNSNAME = "scottaprintpeextdnsname";
  public static final String PRINT_PRINTUSER = "scottaprintusername";
  public static final String PRINT_PRINTERNAME = "scottaprintprintername";
  public static final String PRINT_SERVER = "scottaprintserver";
  public static final String PRINT_SIZE = "scottaprintsize";
  public static final String PRINT_STATUS = "scottaprintstatus";
  public static final String PRINT_THIRD_TIER_USER = "scottaprintt3username";
  public static final String PRINT_TIMESTAMP = "scottaprinttimestamp";

  public static final String ROOT_COLOR = "scottarootcolor";
  public static final String ROOT_TYPE = "scottaroottype";
  public static final String RUNNING_INSTANCES = "scottarunninginstances";
  public static final String SCROLL_STYLE = "scottascrollstyle";
  public static final String SESSION_APPNAME = "scottasessionappname";
  public static final String SESSIONCOOKIE = "scottasessioncookie";
  public static final String SESSION_EXIT = "scottasessionexit";
  public static final String SESSION_HEIGHT = "scottasessionheight";
  public static final String SESSION_ID = "scottasessionid";

  public static final String SESSION_LAUNCHENS = "scottasessionlaunchhostens";
  public static final String SESSION_LAUNCHHOST = "scottasessionlaunchhostname";
  public static final String SESSION_LAUNCHTIME = "scottasessionlaunchtime";
  public static final String SESSION_LOGINTIME = "scottasessionlogintime";
  public static final String SESSION_NAME = "scottasessionname";
  /**
   * SESSION_VAPPNAME uses a different prefix from the other SESSION_ names beside it, so its value
   * cannot be derived from their common prefix.
   */
  public static final String SESSION_VAPPNAME = "sunsgdsessionvappname";

  public static final String SESSION_DISPLAYUSING = "scottasessiondisplayusing";
  public static final String SESSION_OWNER = "scottasessionowner";
  public static final String SESSION_DEVICE_ACCESSIBLE_DATA = "scottadeviceaccessibledata";
  public static final String SESSION_DEVICE_RAW_DATA = "scottadevicerawdata";

  public static final String SESSION_PEID = "scottasessionpeid";
  public static final String SESSION_STATE = "scottasessionstate";
  public static final String SESSION_USER = "scottasessionusername";
  public static final String SESSION_WIDTH = "scottasessionwidth";
  public static final String SESSION_RESUMABLE = "scottasessionresumable";

  public static final String SHARE_RESOURCES = "scottashareresources";
  public static final String SHARED_LOGIN = "scottasharedlogin";
  public static final String STATUS_LINES = "scottastatusline";
  public static final String SURNAME = "sn";
  public static final String SUSPEND = "scottasuspend";
  public static final String TERMINAL_TYPE = "scottaterminaltype";
  public static final String TRANSPORT = "scottatransport";
  public static final String TRY_LOCAL_WIN_APP = "scottatrylocalwindowsapplication";
  /**
   * USER is one of the bare names with no prefix, along with DN, DESCRIPTION, HOST_LOCATION,
   * OBJECT_CLASS, SURNAME and the two "cn" constants.
   */
  public static final String USER = "uid";
  public static final String VIEW_HOST_REPLY = "scottaviewhostreply";
  public static final String WEBTOP_ITEM_NAME = "scottawebtopobjectname";
  public static final String WEBTOP_ITEM_PARENT = "scottawebtopobjectsources"; /* same value as GROUP */
  public static final String WIN_CURSOR = "scottawincursor";
  public static final String WINDOW_CLOSE_ACTION = "scottawindowcloseaction";
  
  public static final String DOMAIN                   = "scottantdomain";
  /**
   * These two use a third prefix, different from both DOMAIN above and SESSION_VAPPNAME.
   */
  public static final String CUSTOM_LAUNCH_CONTROLS   = "sgdcustomlaunchcontrols";
  public static final String USER_CONTENT_POLICY      = "sgdusercontentpolicy";

}
