package com.example.mygps_rtk2;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static int btnBackMain = 2131230825;

    public static int btnConnectMain = 2131230826;

    public static int btnGetMountPoints = 2131230827;

    public static int btnGoSettings = 2131230828;

    public static int btnIgnoreBattery = 2131230829;

    public static int btnOpenDevOptions = 2131230830;

    public static int btnResetLevel = 2131230831;

    public static int btnScanBluetooth = 2131230832;

    public static int etHost = 2131230916;

    public static int etMount = 2131230917;

    public static int etPassword = 2131230918;

    public static int etPort = 2131230919;

    public static int etUser = 2131230920;

    public static int layoutMain = 2131230976;

    public static int layoutSettings = 2131230977;

    public static int scrollLog = 2131231126;

    public static int spinnerDevices = 2131231159;

    public static int spinnerServers = 2131231160;

    public static int switchMockLocation = 2131231183;

    public static int tvAltitude = 2131231236;

    public static int tvCompanyInfo = 2131231237;

    public static int tvDate = 2131231238;

    public static int tvGgaSentCount = 2131231239;

    public static int tvHorizError = 2131231240;

    public static int tvLargeAltitude = 2131231241;

    public static int tvLevelMode = 2131231242;

    public static int tvLog = 2131231243;

    public static int tvNmeaCount = 2131231244;

    public static int tvQuality = 2131231245;

    public static int tvRtcmCount = 2131231246;

    public static int tvStatusMain = 2131231247;

    public static int tvTime = 2131231248;

    public static int tvVertError = 2131231249;

    public static int viewLevelBar = 2131231257;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_MYGPS_RTK2 = 2131755096;

    public static int Theme_MYGPS_RTK2 = 2131755628;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131165331;

    public static int ic_launcher_foreground = 2131165332;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;
  }

  public static final class color {
    private color() {}

    public static int black = 2131034145;

    public static int white = 2131035057;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689500;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;
  }
}
