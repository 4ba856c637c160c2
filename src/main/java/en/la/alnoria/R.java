package en.la.alnoria;

public final class R {
    private R() {}

    public static final class drawable {
        public static int back = 0x7f07007c;
        public static int back_normal = 0x7f07007d;
        public static int back_pressed = 0x7f07007e;
        public static int border_edittext_general = 0x7f07007f;
        public static int border_linearlayout = 0x7f070080;
        public static int cancel = 0x7f070089;
        public static int cancel_normal = 0x7f07008a;
        public static int cancel_pressed = 0x7f07008b;
        public static int clear = 0x7f07008c;
        public static int clear_normal = 0x7f07008d;
        public static int clear_pressed = 0x7f07008e;
        public static int close = 0x7f07008f;
        public static int close_normal = 0x7f070090;
        public static int close_pressed = 0x7f070091;
        public static int delete_all = 0x7f0700a5;
        public static int delete_all_normal = 0x7f0700a6;
        public static int delete_all_pressed = 0x7f0700a7;
        public static int edit = 0x7f0700ad;
        public static int edit_normal = 0x7f0700ae;
        public static int edit_pressed = 0x7f0700af;
        public static int eraser = 0x7f0700b0;
        public static int eraser_normal = 0x7f0700b1;
        public static int eraser_pressed = 0x7f0700b2;
        public static int favorite = 0x7f0700b3;
        public static int favorite_gray = 0x7f0700b4;
        public static int history = 0x7f0700b7;
        public static int ic_action_search = 0x7f0700b8;
        public static int icon_72 = 0x7f0700cb;
        public static int lang1_flag = 0x7f0700cd;
        public static int lang2_flag = 0x7f0700ce;
        public static int list_remove = 0x7f0700cf;
        public static int list_remove_normal = 0x7f0700d0;
        public static int list_remove_pressed = 0x7f0700d1;
        public static int microphone = 0x7f0700e7;
        public static int microphone_normal = 0x7f0700e8;
        public static int microphone_pressed = 0x7f0700e9;
        public static int refresh = 0x7f07011f;
        public static int refresh_normal = 0x7f070120;
        public static int refresh_pressed = 0x7f070121;
        public static int right = 0x7f070122;
        public static int search = 0x7f070123;
        public static int second_border_linearlayout = 0x7f070124;
        public static int share = 0x7f070125;
        public static int share_normal = 0x7f070126;
        public static int share_pressed = 0x7f070127;
        public static int sound = 0x7f070128;
        public static int sound_normal = 0x7f070129;
        public static int sound_pressed = 0x7f07012a;
        public static int startup = 0x7f07012b;
        public static int www = 0x7f07012f;

        private drawable() {}
    }

    public static final class id {
        public static int DetailBar = 0x7f080004;
        public static int DetailCenter = 0x7f080005;
        public static int DetailLeft = 0x7f080006;
        public static int DetailRight = 0x7f080007;
        public static int HistoryBar = 0x7f080009;
        public static int HistoryCenter = 0x7f08000a;
        public static int HistoryLeft = 0x7f08000b;
        public static int HistoryRight = 0x7f08000c;
        public static int SearchBar = 0x7f080014;
        public static int ad_view_container = 0x7f08004c;
        public static int btnBack = 0x7f08006a;
        public static int btnCancel = 0x7f08006b;
        public static int btnDelete = 0x7f08006c;
        public static int btnDeleteAll = 0x7f08006d;
        public static int btnFavorite = 0x7f08006e;
        public static int btnShare = 0x7f08006f;
        public static int btnVoice = 0x7f080070;
        public static int clearable_button_clear = 0x7f08007f;
        public static int close_ad = 0x7f080083;
        public static int detail_fragment = 0x7f08009f;
        public static int filterText = 0x7f0800c3;
        public static int item_delete = 0x7f0800e9;
        public static int item_icon = 0x7f0800ea;
        public static int item_phonetic = 0x7f0800eb;
        public static int item_word = 0x7f0800ed;
        public static int list_fragment = 0x7f0800fa;
        public static int mylist = 0x7f080137;
        public static int pager = 0x7f08015d;
        public static int progressBar = 0x7f08016d;
        public static int sound_Button = 0x7f0801a0;
        public static int sound_Button_Left = 0x7f0801a1;
        public static int st_image = 0x7f0801ac;
        public static int tabIcon = 0x7f0801b8;
        public static int tabTitle = 0x7f0801ba;
        public static int tabs = 0x7f0801bb;
        public static int view_pager = 0x7f0801f3;
        public static int we_bar = 0x7f0801fa;
        public static int webView = 0x7f0801fb;
        public static int web_cancel = 0x7f0801fc;
        public static int web_go = 0x7f0801fd;
        public static int web_url = 0x7f0801fe;
        public static int word_detail = 0x7f080203;

        private id() {}
    }

    public static final class layout {
        public static int custom_tab_item = 0x7f0b0020;
        public static int detail_fragment = 0x7f0b0030;
        public static int dict_1 = 0x7f0b0031;
        public static int dict_2 = 0x7f0b0032;
        public static int dict_activity = 0x7f0b0033;
        public static int list_fragment = 0x7f0b0036;
        public static int main = 0x7f0b003c;
        public static int row = 0x7f0b0072;
        public static int startup = 0x7f0b0076;
        public static int web = 0x7f0b0079;

        private layout() {}
    }

    public static final class string {
        public static int Cancel_button = 0x7f0f0000;
        public static int DB1_name = 0x7f0f0001;
        public static int DB2_name = 0x7f0f0002;
        public static int DB_url = 0x7f0f0003;
        public static int Deleteall_confirm = 0x7f0f0004;
        public static int Download_Title = 0x7f0f0005;
        public static int Download_button = 0x7f0f0006;
        public static int Downloading_message = 0x7f0f0007;
        public static int Fav = 0x7f0f0008;
        public static int His = 0x7f0f0009;
        public static int Home_url = 0x7f0f000a;
        public static int Installing_message = 0x7f0f000b;
        public static int Lang1 = 0x7f0f000c;
        public static int Lang2 = 0x7f0f000d;
        public static int Rate_Title = 0x7f0f000e;
        public static int Rate_button = 0x7f0f000f;
        public static int Rate_message = 0x7f0f0010;
        public static int Screen_Orientation = 0x7f0f0011;
        public static int Share_using = 0x7f0f0012;
        public static int Textbox_hint = 0x7f0f0013;
        public static int Web = 0x7f0f0014;
        public static int Wifi_confirm = 0x7f0f0015;
        public static int app_name = 0x7f0f0032;
        public static int exit_confirm_message = 0x7f0f005a;
        public static int search = 0x7f0f00e5;
        public static int to_Lang1 = 0x7f0f0101;
        public static int to_Lang2 = 0x7f0f0102;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f10000b;

        private style() {}
    }
}
