/*
 * Holds named int constants for view IDs, so other code can refer to an ID by name instead of by
 * its raw number. Each constant is public, static and final with a literal initializer, which
 * makes it a compile-time constant. javac copies the value into every class that reads it, and the
 * constant can serve as a case label in a switch. Because of that copying, changing a value here
 * has no effect on an already compiled caller until that caller is rebuilt as well. The class
 * declares no methods and no state besides these constants, so there is no call order to follow.
 */
package com.dalralia.android.common;

/**
 * Handy place to store any view IDs of interest
 */
public final class ViewIds {

  /**
   * Declaration order does not follow numeric order. This group runs from 2131361921 to
   * 2131361926, jumps to a scattered set between 2131362103 and 2131362130, and comes back with
   * configDiscount at 2131361927. Across the whole class every value is distinct, and together
   * they fill every integer from 2131361792 (action_bar_activity_content) to 2131362137
   * (shareViaEmail) with no gaps. Any new constant given a value inside that range therefore
   * equals an existing one.
   */
  public static final int totalSummary = 2131361921;
  public static final int totalPrice = 2131361922;
  public static final int totalDiscount = 2131361923;
  public static final int totalNetPrice = 2131361924;
  public static final int quoteItems = 2131361925;
  public static final int configPrice = 2131361926;
  /**
   * acceptButton (2131362103) is one below menu_search (2131362104), which is declared near the
   * end of the class, so these two are numeric neighbours despite being far apart in the source.
   */
  public static final int acceptButton = 2131362103;
  /**
   * The values from here through chooseItem, together with infoItem, fill 2131362120 through
   * 2131362130 in shuffled order. For example, shareConfig is 2131362120, emailConfig 2131362121
   * and deleteConfig 2131362122, while createExternalConfig is declared first at 2131362127.
   */
  public static final int createExternalConfig = 2131362127;
  public static final int deleteConfig = 2131362122;
  public static final int emailConfig = 2131362121;
  public static final int infoItem = 2131362130;
  public static final int shareConfig = 2131362120;
  public static final int editConfig = 2131362125;
  public static final int quoteConfig = 2131362126;
  public static final int deleteExternalConfig = 2131362128;
  public static final int homeMenu_settings = 2131362123;
  public static final int addConfig = 2131362124;
  public static final int chooseItem = 2131362129;
  /**
   * configDiscount and configNetPrice continue the run that stopped at configPrice (2131361926),
   * and description takes 2131361929. From there each declaration is one greater than the previous
   * one, up to home_noapplet at 2131362023.
   */
  public static final int configDiscount = 2131361927;
  public static final int configNetPrice = 2131361928;
  public static final int description = 2131361929;
  public static final int listPrice = 2131361930;
  public static final int discount = 2131361931;
  public static final int netPrice = 2131361932;
  public static final int name = 2131361933;
  public static final int configSetName = 2131361934;
  public static final int saveAndQuoteButton = 2131361935;
  public static final int items = 2131361936;
  public static final int bullet = 2131361937;
  public static final int quantityText = 2131361938;
  public static final int containers = 2131361939;
  public static final int price = 2131361940;
  public static final int picklistButton = 2131361941;
  public static final int nameLabel = 2131361942;
  public static final int categoryLabel = 2131361943;
  public static final int category = 2131361944;
  public static final int descLabel = 2131361945;
  public static final int desc = 2131361946;
  public static final int uploadButton = 2131361947;
  public static final int headerProgress = 2131361948;
  public static final int headerTitle = 2131361949;
  public static final int headerError = 2131361950;
  public static final int headerMessage = 2131361951;
  public static final int headerDate = 2131361952;
  public static final int abortButton = 2131361953;
  public static final int syncButton = 2131361954;
  public static final int sortBy = 2131361955;
  public static final int addDocumentButton = 2131361956;
  public static final int addDiscussionButton = 2131361957;
  public static final int addCommentButton = 2131361958;
  public static final int searchView = 2131361959;
  public static final int top = 2131361960;
  public static final int header = 2131361961;
  public static final int attachments = 2131361962;
  public static final int attachmentsInner = 2131361963;
  /**
   * Each Row constant in this block is exactly one below the constant declared after it. For
   * example, userIdRow is 2131361964 and userId is 2131361965; the same spacing holds for the
   * fullName, email, mobile, pubDate and updateDate pairs.
   */
  public static final int userIdRow = 2131361964;
  public static final int userId = 2131361965;
  public static final int fullNameRow = 2131361966;
  public static final int fullName = 2131361967;
  public static final int emailRow = 2131361968;
  public static final int email = 2131361969;
  public static final int mobileRow = 2131361970;
  public static final int mobile = 2131361971;
  public static final int pubDateRow = 2131361972;
  public static final int pubDate = 2131361973;
  public static final int updateDateRow = 2131361974;
  public static final int updateDate = 2131361975;
  public static final int ratingAndStats = 2131361976;
  public static final int ratingBar = 2131361977;
  public static final int stats = 2131361978;
  public static final int commentsButton = 2131361979;
  public static final int replyButton = 2131361980;
  public static final int selectButton = 2131361981;
  public static final int empty = 2131361982;
  public static final int webContainer = 2131361983;
  public static final int headerBar = 2131361984;
  public static final int filter = 2131361985;
  public static final int createButton = 2131361986;
  public static final int info = 2131361987;
  public static final int searchInput = 2131361988;
  public static final int searchButton = 2131361989;
  public static final int fields = 2131361990;
  public static final int toolbar = 2131361991;
  public static final int accountId = 2131361992;
  public static final int config = 2131361993;
  public static final int optionsButton = 2131361994;
  public static final int powerButton = 2131361995;
  public static final int container = 2131361996;
  public static final int itemTitle = 2131361997;
  public static final int headerImage = 2131361998;
  public static final int inputTitle = 2131361999;
  public static final int loginButton = 2131362000;
  public static final int signUpButton = 2131362001;
  public static final int resetPasswordButton = 2131362002;
  public static final int changeAccountButton = 2131362003;
  public static final int footerText = 2131362004;
  public static final int footerImage = 2131362005;
  public static final int buttons = 2131362006;
  public static final int noLicenseButton = 2131362007;
  public static final int useCodeButton = 2131362008;
  public static final int requestLicenseButton = 2131362009;
  public static final int quitButton = 2131362010;
  public static final int code = 2131362011;
  public static final int okButton = 2131362012;
  public static final int gridBanner = 2131362013;
  public static final int flushButton = 2131362014;
  public static final int error_message = 2131362015;
  public static final int gridIconImage = 2131362016;
  public static final int gridIconLabel = 2131362017;
  public static final int home_topmost = 2131362018;
  public static final int home_top = 2131362019;
  public static final int home_banner = 2131362020;
  public static final int home_adBar = 2131362021;
  public static final int home_content = 2131362022;
  public static final int home_noapplet = 2131362023;
  /**
   * setAppletButton (2131362026) is declared before gridHeaderBar (2131362025). The value between
   * them and home_noapplet, 2131362024, is held by homeNoApplet_selectAppletButton near the bottom
   * of the class, so the three are consecutive in value but not in the source.
   */
  public static final int setAppletButton = 2131362026;
  public static final int gridHeaderBar = 2131362025;
  public static final int notificationButton = 2131362027;
  public static final int appletTitleBar = 2131362028;
  public static final int appletIcon = 2131362029;
  public static final int appletTitle = 2131362030;
  public static final int scrollGrid = 2131362031;
  public static final int carouselContent = 2131362032;
  /**
   * carousel is 2131362034, two above carouselContent, because the skipped 2131362033 belongs to
   * carouselSegmentedButtonGroup further down.
   */
  public static final int carousel = 2131362034;
  public static final int carouselItemLabel = 2131362035;
  public static final int webContent = 2131362036;
  public static final int webView = 2131362037;
  public static final int progress = 2131362038;
  public static final int requestAccess = 2131362039;
  public static final int upgradeNeeded = 2131362040;
  public static final int username_edit = 2131362041;
  public static final int password_edit = 2131362042;
  public static final int label = 2131362043;
  public static final int helpButton = 2131362044;
  public static final int fieldContents = 2131362045;
  public static final int reqFlag = 2131362046;
  public static final int labelSpacer = 2131362047;
  public static final int categoryTitle = 2131362048;
  public static final int skipButton = 2131362049;
  public static final int skipAndDontShowAgainButton = 2131362050;
  public static final int web = 2131362051;
  public static final int question = 2131362052;
  public static final int status = 2131362053;
  public static final int indicators = 2131362054;
  public static final int statusMessage = 2131362055;
  public static final int comments = 2131362056;
  public static final int configSet = 2131362057;
  public static final int configName = 2131362058;
  public static final int configDesc = 2131362059;
  public static final int configQuantity = 2131362060;
  public static final int indentBar = 2131362061;
  public static final int author = 2131362062;
  public static final int date = 2131362063;
  public static final int progressLayout = 2131362064;
  public static final int percent = 2131362065;
  public static final int number = 2131362066;
  public static final int summary = 2131362067;
  public static final int sender = 2131362068;
  public static final int categoryTitleText = 2131362069;
  public static final int product = 2131362070;
  public static final int pageInfo = 2131362071;
  public static final int callButton = 2131362072;
  public static final int emailButton = 2131362073;
  public static final int action0 = 2131362074;
  public static final int cancel_action = 2131362075;
  public static final int status_bar_latest_event_content = 2131362076;
  public static final int media_actions = 2131362077;
  public static final int action_divider = 2131362078;
  public static final int line1 = 2131362079;
  /**
   * text2 is 2131362082, three above line1 at 2131362079. The two values in between go to time
   * (2131362080) and chronometer (2131362081), which are declared at the end of this block in the
   * reverse of their numeric order.
   */
  public static final int text2 = 2131362082;
  public static final int line3 = 2131362083;
  public static final int text = 2131362084;
  public static final int end_padder = 2131362085;
  public static final int playGameQuestionTop = 2131362086;
  public static final int answer = 2131362087;
  public static final int story = 2131362088;
  public static final int loading = 2131362089;
  public static final int overviewButton = 2131362090;
  public static final int specificationsButton = 2131362091;
  public static final int featuresButton = 2131362092;
  public static final int dataSheetsButton = 2131362093;
  public static final int viewItemButton = 2131362094;
  public static final int downloadItemButton = 2131362095;
  public static final int searchResultText = 2131362096;
  public static final int resetSearchButton = 2131362097;
  public static final int pageControl = 2131362098;
  public static final int allProductsButton = 2131362099;
  public static final int categorizedProductsButton = 2131362100;
  public static final int note = 2131362101;
  public static final int laterButton = 2131362102;
  /**
   * Where a constant is declared does not change its value. Each one is inlined wherever it is
   * read, so moving a declaration around in the class does not affect callers.
   */
  public static final int chronometer = 2131362081;
  public static final int time = 2131362080;

  /**
   * tabMode (2131361803) fills the only hole in the listMode, normal, disableHome run below, which
   * goes 2131361801, 2131361802, then 2131361804.
   */
  public static final int tabMode = 2131361803;
  /**
   * select_dialog_listview (2131361892) likewise fills the hole between search_voice_btn
   * (2131361891) and content (2131361893).
   */
  public static final int select_dialog_listview = 2131361892;

  /**
   * This block covers 2131361908 through 2131361920 in shuffled order. For instance, tabhost is
   * 2131361913 but is declared after tab1Content at 2131361914. It sits exactly between
   * clearButton (2131361907) and totalSummary (2131361921), joining those two runs.
   */
  public static final int tab1Content = 2131361914;
  public static final int tab2Content = 2131361915;
  public static final int tabhost = 2131361913;
  public static final int item = 2131361908;
  public static final int addButton = 2131361916;
  public static final int quantityRow = 2131361917;
  public static final int updateButton= 2131361919;
  public static final int deleteButton = 2131361912;
  public static final int saveButton = 2131361911;
  public static final int removeButton = 2131361920;
  public static final int quantity = 2131361918;
  public static final int weblinkButton = 2131361909;
  public static final int weblink2Button = 2131361910;

  /**
   * action_bar_activity_content holds 2131361792, the lowest value in the class. Each following
   * declaration down to clearButton is one greater than the one before it, apart from two steps of
   * two whose skipped values are held by tabMode and select_dialog_listview, declared above.
   */
  public static final int action_bar_activity_content = 2131361792;
  public static final int action_bar_spinner = 2131361793;
  public static final int action_menu_divider = 2131361794;
  public static final int action_menu_presenter = 2131361795;
  public static final int home = 2131361796;
  public static final int progress_circular = 2131361797;
  public static final int progress_horizontal = 2131361798;
  public static final int split_action_bar = 2131361799;
  public static final int up = 2131361800;
  public static final int listMode = 2131361801;
  public static final int normal = 2131361802;
  public static final int disableHome = 2131361804;
  public static final int homeAsUp = 2131361805;
  public static final int none = 2131361806;
  public static final int showCustom = 2131361807;
  public static final int showHome = 2131361808;
  public static final int showTitle = 2131361809;
  public static final int useLogo = 2131361810;
  public static final int coverflow = 2131361811;
  public static final int coverflow2 = 2131361812;
  public static final int cylinder = 2131361813;
  public static final int inverted_cylinder = 2131361814;
  public static final int inverted_rotary = 2131361815;
  public static final int inverted_time_machine = 2131361816;
  public static final int inverted_wheel = 2131361817;
  public static final int linear = 2131361818;
  public static final int rotary = 2131361819;
  public static final int time_machine = 2131361820;
  public static final int wheel = 2131361821;
  public static final int beginning = 2131361822;
  public static final int end = 2131361823;
  public static final int middle = 2131361824;
  public static final int adjust_height = 2131361825;
  public static final int adjust_width = 2131361826;
  /**
   * Names such as always, never, left and right are plain int constants like every other field
   * here. Nothing in this class gives them any behaviour, so code that compares against them
   * compares only the numbers.
   */
  public static final int always = 2131361827;
  public static final int collapseActionView = 2131361828;
  public static final int ifRoom = 2131361829;
  public static final int never = 2131361830;
  public static final int withText = 2131361831;
  public static final int left = 2131361832;
  public static final int right = 2131361833;
  public static final int single = 2131361834;
  public static final int icon_only = 2131361835;
  public static final int standard = 2131361836;
  public static final int wide = 2131361837;
  public static final int auto = 2131361838;
  public static final int dark = 2131361839;
  public static final int light = 2131361840;
  public static final int dialog = 2131361841;
  public static final int dropdown = 2131361842;
  public static final int wrap_content = 2131361843;
  public static final int multiply = 2131361844;
  public static final int screen = 2131361845;
  public static final int src_atop = 2131361846;
  public static final int src_in = 2131361847;
  public static final int src_over = 2131361848;
  public static final int action_bar_title = 2131361849;
  public static final int action_bar_subtitle = 2131361850;
  public static final int action_mode_close_button = 2131361851;
  public static final int activity_chooser_view_content = 2131361852;
  public static final int expand_activities_button = 2131361853;
  public static final int image = 2131361854;
  public static final int default_activity_button = 2131361855;
  public static final int list_item = 2131361856;
  public static final int icon = 2131361857;
  public static final int title = 2131361858;
  public static final int parentPanel = 2131361859;
  public static final int topPanel = 2131361860;
  public static final int title_template = 2131361861;
  public static final int alertTitle = 2131361862;
  public static final int contentPanel = 2131361863;
  public static final int scrollView = 2131361864;
  public static final int textSpacerNoButtons = 2131361865;
  public static final int customPanel = 2131361866;
  public static final int custom = 2131361867;
  public static final int buttonPanel = 2131361868;
  public static final int expanded_menu = 2131361869;
  public static final int checkbox = 2131361870;
  public static final int shortcut = 2131361871;
  public static final int radio = 2131361872;
  public static final int action_bar_root = 2131361873;
  public static final int action_mode_bar_stub = 2131361874;
  public static final int action_mode_bar = 2131361875;
  public static final int decor_content_parent = 2131361876;
  public static final int action_bar_container = 2131361877;
  public static final int action_bar = 2131361878;
  public static final int action_context_bar = 2131361879;
  public static final int edit_query = 2131361880;
  public static final int search_bar = 2131361881;
  public static final int search_badge = 2131361882;
  public static final int search_button = 2131361883;
  public static final int search_edit_frame = 2131361884;
  public static final int search_mag_icon = 2131361885;
  public static final int search_plate = 2131361886;
  public static final int search_src_text = 2131361887;
  public static final int search_close_btn = 2131361888;
  public static final int submit_area = 2131361889;
  public static final int search_go_btn = 2131361890;
  public static final int search_voice_btn = 2131361891;
  public static final int content = 2131361893;
  public static final int segmentedButtonGroup = 2131361894;
  public static final int gallery = 2131361895;
  public static final int grid = 2131361896;
  public static final int searchResultBar = 2131361897;
  public static final int message = 2131361898;
  public static final int inputFields = 2131361899;
  public static final int submitButton = 2131361900;
  public static final int error = 2131361901;
  public static final int buttonBar = 2131361902;
  public static final int cancelButton = 2131361903;
  public static final int doneButton = 2131361904;
  public static final int body = 2131361905;
  public static final int sendButton = 2131361906;
  public static final int clearButton = 2131361907;
  /**
   * homeNoApplet_selectAppletButton (2131362024) and carouselSegmentedButtonGroup (2131362033) are
   * listed here, although their values fall inside the home_ and carousel runs declared earlier.
   */
  public static final int homeNoApplet_selectAppletButton = 2131362024;
  public static final int carouselSegmentedButtonGroup = 2131362033;
  /**
   * menu_search through menu_feedback are consecutive, 2131362104 to 2131362118. They are followed
   * in value by toggleViewMode at 2131362119 and then the config group beginning with shareConfig
   * at 2131362120.
   */
  public static final int menu_search = 2131362104;
  public static final int menu_refresh = 2131362105;
  public static final int menu_view = 2131362106;
  public static final int menu_download = 2131362107;
  public static final int menu_deleteDownloaded = 2131362108;
  public static final int menu_shareViaEmail = 2131362109;
  public static final int menu_delete = 2131362110;
  public static final int menu_pin = 2131362111;
  public static final int menu_addToBinder = 2131362112;
  public static final int menu_home = 2131362113;
  public static final int menu_date = 2131362114;
  public static final int menu_update = 2131362115;
  public static final int menu_info = 2131362116;
  public static final int menu_rate = 2131362117;
  public static final int menu_feedback = 2131362118;
  public static final int toggleViewMode = 2131362119;
  /**
   * The last run, from menu_call at 2131362131 to shareViaEmail at 2131362137, resumes right after
   * infoItem (2131362130).
   */
  public static final int menu_call = 2131362131;
  public static final int menu_email = 2131362132;
  public static final int menu_shareViaFacebook = 2131362133;
  public static final int menu_shareViaTwitter = 2131362134;
  /**
   * shareViaFacebook, shareViaTwitter and shareViaEmail hold values different from
   * menu_shareViaFacebook, menu_shareViaTwitter and menu_shareViaEmail. A comparison against one
   * name of such a pair therefore never matches the other.
   */
  public static final int shareViaFacebook = 2131362135;
  public static final int shareViaTwitter = 2131362136;
  /**
   * shareViaEmail is the highest value in the class. It is positive and below Integer.MAX_VALUE
   * (2147483647) by 16121510, so every constant here fits in an int without wrapping.
   */
  public static final int shareViaEmail = 2131362137;

}
