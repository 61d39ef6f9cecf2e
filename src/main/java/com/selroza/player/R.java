package com.selroza.player;

public final class R {

    public static final class color {
        public static int accent = 2131099673;
        public static int black = 2131099682;
        public static int divider = 2131099739;
        public static int gray = 2131099751;
        public static int ink = 2131099754;
        public static int ink_muted = 2131099755;
        public static int lemon = 2131099756;
        public static int light_gray = 2131099757;
        public static int overlay_bottom = 2131100415;
        public static int overlay_dark = 2131100416;
        public static int soft = 2131100431;
        public static int white = 2131100440;

        private color() {
        }
    }

    public static final class dimen {
        public static int card_radius = 2131165266;
        public static int control_main = 2131165278;
        public static int control_normal = 2131165279;
        public static int cover_size = 2131165280;
        public static int focus_radius = 2131165370;
        public static int icon_btn = 2131165378;
        public static int mini_height = 2131165807;
        public static int page_padding = 2131166021;
        public static int row_cover = 2131166022;
        public static int row_min_height = 2131166023;
        public static int tab_height = 2131166024;
        public static int text_big = 2131166025;
        public static int text_body = 2131166026;
        public static int text_heading = 2131166027;
        public static int text_huge = 2131166028;
        public static int text_sub = 2131166029;
        public static int text_title = 2131166030;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_auth_glow = 2131230841;
        public static int bg_focus = 2131230842;
        public static int bg_input_soft = 2131230843;
        public static int bg_logo_lemon = 2131230844;
        public static int bg_play_circle = 2131230845;
        public static int bg_row_focus = 2131230846;
        public static int bg_search = 2131230847;
        public static int ic_back = 2131230943;
        public static int ic_heart = 2131230952;
        public static int ic_launcher_foreground = 2131230954;
        public static int ic_logout = 2131230955;
        public static int ic_music_placeholder = 2131230963;
        public static int ic_next = 2131230964;
        public static int ic_notification = 2131230965;
        public static int ic_pause = 2131230966;
        public static int ic_play = 2131230967;
        public static int ic_prev = 2131230968;
        public static int ic_search = 2131230969;
        public static int ic_settings = 2131230971;
        public static int ic_star = 2131230972;
        public static int ic_star_filled = 2131230973;

        private drawable() {
        }
    }

    public static final class id {
        public static int action = 2131361840;
        public static int age = 2131361862;
        public static int artist = 2131361870;
        public static int backBtn = 2131361877;
        public static int badge = 2131361878;
        public static int channelsView = 2131361896;
        public static int checkBtn = 2131361897;
        public static int contentHost = 2131361912;
        public static int count = 2131361917;
        public static int cover = 2131361919;
        public static int desc = 2131361930;
        public static int dragArea = 2131361943;
        public static int duration = 2131361951;
        public static int favoritesEmpty = 2131362020;
        public static int favoritesList = 2131362021;
        public static int favoritesView = 2131362022;
        public static int form = 2131362039;
        public static int header = 2131362049;
        public static int headerRow = 2131362050;
        public static int hotDesc = 2131362057;
        public static int hotNow = 2131362058;
        public static int hotPanel = 2131362059;
        public static int hotPlayBtn = 2131362060;
        public static int kidsCards = 2131362076;
        public static int kidsEmpty = 2131362077;
        public static int kidsPanel = 2131362078;
        public static int loginBtn = 2131362089;
        public static int logoutBtn = 2131362090;
        public static int miniArtist = 2131362121;
        public static int miniCover = 2131362122;
        public static int miniNext = 2131362123;
        public static int miniPlay = 2131362124;
        public static int miniPlayer = 2131362125;
        public static int miniTitle = 2131362126;
        public static int mvBack = 2131362158;
        public static int mvEmpty = 2131362159;
        public static int mvError = 2131362160;
        public static int mvLead = 2131362161;
        public static int mvList = 2131362162;
        public static int mvLoading = 2131362163;
        public static int mvNext = 2131362164;
        public static int mvPanel = 2131362165;
        public static int mvPlay = 2131362166;
        public static int mvPrev = 2131362167;
        public static int mvSearchBtn = 2131362168;
        public static int mvStar = 2131362169;
        public static int mvTitle = 2131362170;
        public static int mvq = 2131362171;
        public static int nextBtn = 2131362180;
        public static int passwordInput = 2131362212;
        public static int pillHot = 2131362218;
        public static int pillKids = 2131362219;
        public static int pillMv = 2131362220;
        public static int playBtn = 2131362222;
        public static int playerView = 2131362223;
        public static int playlistEmpty = 2131362224;
        public static int playlistLabel = 2131362225;
        public static int playlistList = 2131362226;
        public static int playlistView = 2131362227;
        public static int position = 2131362229;
        public static int prevBtn = 2131362232;
        public static int progress = 2131362233;
        public static int randomBtn = 2131362237;
        public static int resultsEmpty = 2131362241;
        public static int resultsList = 2131362242;
        public static int resultsView = 2131362243;
        public static int resumeBtn = 2131362244;
        public static int resumeCard = 2131362245;
        public static int resumeClose = 2131362246;
        public static int resumeKicker = 2131362247;
        public static int resumeMeta = 2131362248;
        public static int resumeTitle = 2131362249;
        public static int searchBtn = 2131362267;
        public static int searchInput = 2131362268;
        public static int seek = 2131362279;
        public static int serverInput = 2131362283;
        public static int settingsBtn = 2131362284;
        public static int sourceLabel = 2131362296;
        public static int star = 2131362309;
        public static int starBtn = 2131362310;
        public static int state = 2131362315;
        public static int subtitle = 2131362323;
        public static int tabFavorite = 2131362325;
        public static int tabPlay = 2131362327;
        public static int tabSearch = 2131362328;
        public static int title = 2131362360;
        public static int updateUrlInput = 2131362382;
        public static int userLabel = 2131362384;
        public static int usernameInput = 2131362385;
        public static int versionValue = 2131362386;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_login = 2131558428;
        public static int activity_main = 2131558429;
        public static int activity_mv = 2131558430;
        public static int activity_player = 2131558431;
        public static int activity_settings = 2131558432;
        public static int item_kids = 2131558461;
        public static int item_mv = 2131558462;
        public static int item_section = 2131558463;
        public static int item_track = 2131558464;
        public static int view_content_pages = 2131558544;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_login = 2131820571;
        public static int action_search = 2131820572;
        public static int app_name = 2131820574;
        public static int default_notification_channel_name = 2131820593;
        public static int empty_favorite = 2131820594;
        public static int empty_result = 2131820595;
        public static int empty_search = 2131820596;
        public static int entry_random = 2131820597;
        public static int hint_password = 2131820673;
        public static int hint_search = 2131820674;
        public static int hint_server = 2131820675;
        public static int hint_username = 2131820676;
        public static int label_account = 2131820679;
        public static int label_password = 2131820680;
        public static int label_server = 2131820681;
        public static int login_subtitle = 2131820682;
        public static int login_title = 2131820683;
        public static int login_welcome = 2131820684;
        public static int login_welcome_sub = 2131820685;
        public static int notification_channel = 2131820792;
        public static int now_playing = 2131820793;
        public static int tab_favorite = 2131820806;
        public static int tab_search = 2131820807;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SelroZa = 2131886668;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017152;
        public static int network_security_config = 2132017153;

        private xml() {
        }
    }

    private R() {
    }
}
