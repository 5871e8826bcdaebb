package org.norrania.client;

public final class R {
  private R() {}

  public static final class color {
    public static int client_bg = 2131034159;

    public static int client_bg_deep = 2131034160;

    public static int client_muted = 2131034161;

    public static int client_primary = 2131034162;

    public static int client_primary_soft = 2131034163;

    public static int client_surface = 2131034164;

    public static int client_text = 2131034165;

    private color() {}
  }

  public static final class drawable {
    public static int ic_offline = 2131165337;

    private drawable() {}
  }

  public static final class id {
    public static int error_view = 2131230876;

    public static int page_progress = 2131231025;

    public static int retry_button = 2131231046;

    public static int swipe_refresh = 2131231110;

    public static int webview = 2131231169;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131689500;

    public static int offline_kicker = 2131689627;

    public static int offline_message = 2131689628;

    public static int offline_title = 2131689629;

    public static int retry = 2131689635;

    public static int update_download = 2131689643;

    public static int update_later = 2131689644;

    public static int update_message = 2131689645;

    public static int update_title = 2131689646;

    private string() {}
  }

  public static final class style {
    public static int Theme_IntelligentClient = 2131755566;

    private style() {}
  }
}
