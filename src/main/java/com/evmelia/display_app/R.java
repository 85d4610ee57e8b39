package com.evmelia.display_app;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int generic_banner = 0x7f070086;

    public static int ic_launcher_background = 0x7f070091;
  }

  public static final class id {
    private id() {}

    public static int cancel_button = 0x7f090084;

    public static int clear_logs_button = 0x7f090092;

    public static int close_data_usage_button = 0x7f090097;

    public static int close_logs_button = 0x7f090098;

    public static int config_overlay = 0x7f09009d;

    public static int config_trigger_button = 0x7f09009e;

    public static int daily_reset_value = 0x7f0900b9;

    public static int daily_usage_value = 0x7f0900ba;

    public static int data_usage_overlay = 0x7f0900bb;

    public static int data_usage_table = 0x7f0900bc;

    public static int logs_overlay = 0x7f09017a;

    public static int logs_text_view = 0x7f09017b;

    public static int memory_usage_text = 0x7f0901a5;

    public static int monthly_reset_value = 0x7f0901af;

    public static int monthly_usage_value = 0x7f0901b0;

    public static int protocol_group = 0x7f09020d;

    public static int radio_http = 0x7f09020f;

    public static int radio_https = 0x7f090210;

    public static int request_permission_button = 0x7f090214;

    public static int reset_daily_button = 0x7f090215;

    public static int reset_monthly_button = 0x7f090216;

    public static int reset_total_button = 0x7f090217;

    public static int reset_yearly_button = 0x7f090218;

    public static int save_button = 0x7f090223;

    public static int server_address = 0x7f090240;

    public static int show_data_usage_button = 0x7f090247;

    public static int show_logs_button = 0x7f090248;

    public static int switch_tracker_mode_button = 0x7f09026a;

    public static int total_usage_value = 0x7f090295;

    public static int tracker_mode_text = 0x7f090297;

    public static int version_text = 0x7f0902a7;

    public static int webview = 0x7f0902b3;

    public static int yearly_reset_value = 0x7f0902bd;

    public static int yearly_usage_value = 0x7f0902be;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0c001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001c;

    public static int display_app_special_use_reason = 0x7f11002f;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f150000;
  }
}
