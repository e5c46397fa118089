package com.evtatra.timeboxing;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int green = 2131034207;
        public static int grigio_chiaro = 2131034208;
        public static int grigio_scuro = 2131034209;
        public static int purple_200 = 2131034877;
        public static int purple_500 = 2131034878;
        public static int purple_700 = 2131034879;
        public static int red = 2131034880;
        public static int teal_200 = 2131034893;
        public static int teal_700 = 2131034894;
        public static int white = 2131034897;

        private color() {}
    }

    public static final class drawable {
        public static int add = 2131165304;
        public static int back = 2131165307;
        public static int back2 = 2131165308;
        public static int bg = 2131165309;
        public static int bg2 = 2131165310;
        public static int bg3 = 2131165311;
        public static int border = 2131165312;
        public static int boxe = 2131165313;
        public static int button_border = 2131165322;
        public static int del = 2131165323;
        public static int gif = 2131165329;
        public static int ic_launcher = 2131165340;
        public static int ic_launcher_background = 2131165341;
        public static int ic_launcher_foreground = 2131165342;
        public static int ic_launcher_round = 2131165343;
        public static int icona = 2131165352;
        public static int icona2 = 2131165353;
        public static int icona3 = 2131165354;
        public static int pause = 2131165428;
        public static int play = 2131165429;
        public static int progress_circle = 2131165430;
        public static int reset = 2131165431;
        public static int stop = 2131165432;
        public static int trash = 2131165436;
        public static int trash0 = 2131165437;

        private drawable() {}
    }

    public static final class id {
        public static int BreakDownButton = 2131230723;
        public static int BreakTextView = 2131230724;
        public static int BreakTimeTextView = 2131230725;
        public static int BreakUpButton = 2131230726;
        public static int HeaderText = 2131230729;
        public static int RoundTextView = 2131230732;
        public static int SparringDownButton = 2131230738;
        public static int SparringTimeTextView = 2131230739;
        public static int SparringUpButton = 2131230740;
        public static int StartButton = 2131230741;
        public static int TimeTextView = 2131230744;
        public static int action_donate = 2131230794;
        public static int action_menu = 2131230796;
        public static int activity_main = 2131230805;
        public static int btn_add = 2131230836;
        public static int btn_back = 2131230837;
        public static int btn_close = 2131230838;
        public static int btn_countdown = 2131230839;
        public static int btn_delete = 2131230840;
        public static int btn_down = 2131230841;
        public static int btn_list = 2131230842;
        public static int btn_save = 2131230843;
        public static int btn_time_boxing = 2131230844;
        public static int btn_timer = 2131230845;
        public static int btn_up = 2131230846;
        public static int btn_update = 2131230847;
        public static int countdownText = 2131230882;
        public static int deleteButton = 2131230894;
        public static int hoursPicker = 2131230970;
        public static int id = 2131230973;
        public static int id_down = 2131230974;
        public static int img = 2131230979;
        public static int img_body = 2131230980;
        public static int img_boxe = 2131230981;
        public static int minutesPicker = 2131231033;
        public static int nome_down = 2131231077;
        public static int nome_text = 2131231078;
        public static int nome_timer = 2131231079;
        public static int nome_work = 2131231080;
        public static int pauseTimerButton = 2131231116;
        public static int progressBar = 2131231123;
        public static int save = 2131231137;
        public static int save2 = 2131231138;
        public static int secondsPicker = 2131231159;
        public static int simpleDigitalClock = 2131231169;
        public static int startButton = 2131231192;
        public static int startTimerButton = 2131231194;
        public static int stopTimerButton = 2131231201;
        public static int text1 = 2131231221;
        public static int text_count = 2131231228;
        public static int text_data = 2131231229;
        public static int text_nome = 2131231233;
        public static int text_ora = 2131231234;
        public static int text_round = 2131231235;
        public static int text_tempo = 2131231236;
        public static int text_work = 2131231237;
        public static int timerText = 2131231245;
        public static int updateButton = 2131231268;
        public static int user_list = 2131231270;
        public static int view = 2131231273;
        public static int view2 = 2131231274;

        private id() {}
    }

    public static final class layout {
        public static int activity_add_timer = 2131427356;
        public static int activity_alertdialog = 2131427357;
        public static int activity_alertdialog_timer = 2131427358;
        public static int activity_main = 2131427359;
        public static int activity_time_boxing = 2131427360;
        public static int activity_timer = 2131427361;
        public static int activity_timer_view = 2131427362;
        public static int activity_update_timer = 2131427363;
        public static int countdown2_layout = 2131427364;
        public static int countdown_layout = 2131427365;
        public static int list_countdown = 2131427384;
        public static int list_time_boxing = 2131427385;
        public static int lista_timer = 2131427386;
        public static int lista_timer_update = 2131427387;
        public static int row_lista_timer = 2131427454;
        public static int row_lista_timer2 = 2131427455;
        public static int row_lista_timer3 = 2131427456;
        public static int timer_layout = 2131427461;
        public static int update_countdown = 2131427462;

        private layout() {}
    }

    public static final class menu {
        public static int main = 2131558400;
        public static int main2 = 2131558401;
        public static int main3 = 2131558402;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class raw {
        public static int add = 2131755008;
        public static int back = 2131755009;
        public static int back2 = 2131755010;
        public static int beep = 2131755011;
        public static int beep2 = 2131755012;
        public static int bell_ring = 2131755013;
        public static int bell_ring1 = 2131755014;
        public static int bell_ring2 = 2131755015;
        public static int bell_small_002 = 2131755016;
        public static int big_ben = 2131755017;
        public static int boxe = 2131755018;
        public static int boxe_song = 2131755019;
        public static int boxing = 2131755020;
        public static int ding_sound = 2131755021;
        public static int flatline_sound = 2131755022;
        public static int flatline_sound2 = 2131755023;
        public static int gif = 2131755024;
        public static int trash = 2131755025;
        public static int trash0 = 2131755026;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131820572;

        private string() {}
    }

    public static final class style {
        public static int NumberPickerTextColorStyle = 2131886390;
        public static int Theme_Time = 2131886714;
        public static int Theme_TimeBoxing = 2131886715;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int color_button = 2132017153;
        public static int color_green = 2132017154;
        public static int color_grey = 2132017155;
        public static int color_purple = 2132017156;
        public static int color_red = 2132017157;
        public static int color_white = 2132017158;
        public static int data_extraction_rules = 2132017159;

        private xml() {}
    }
}
