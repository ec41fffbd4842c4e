/*
 * Holds named int constants, one per image name, that other code passes around as identifiers. The
 * values rise by exactly one from the first constant to the last, in the alphabetical order of the
 * names, so all 43 form one unbroken run. Nothing here computes them; they are plain literals.
 */
package de.eldavik.vpn;

/**
 * Each field is a static final int set to a literal, so Java inlines the number into every class
 * that reads it; changing a value means recompiling those classes too.
 */
public final class DrawableIds {
  public static final int background      = 2130837504;
  public static final int building        = 2130837505;
  public static final int compressblue    = 2130837506;
  public static final int compressgreen   = 2130837507;
  public static final int compressgrey    = 2130837508;
  public static final int cryptblue       = 2130837509;
  public static final int cryptgreen      = 2130837510;
  public static final int cryptgrey       = 2130837511;
  public static final int epseccertgreen  = 2130837512;
  public static final int epseccertgrey   = 2130837513;
  public static final int epseccertred    = 2130837514;
  public static final int epseccertyellow = 2130837515;
  public static final int handsblue       = 2130837516;
  public static final int handsgreen      = 2130837517;
  public static final int handsgrey       = 2130837518;
  public static final int icon            = 2130837519;
  /**
   * Connected, disconnected and pending icons each come in a plain, a firewall and a friendly
   * form, listed as adjacent constants.
   */
  public static final int icon_connected  = 2130837520;
  public static final int icon_connected_firewall = 2130837521;
  public static final int icon_connected_friendly = 2130837522;
  public static final int icon_disconnected       = 2130837523;
  public static final int icon_disconnected_firewall = 2130837524;
  public static final int icon_disconnected_friendly = 2130837525;
  public static final int icon_expired    = 2130837526;
  public static final int icon_logical    = 2130837527;
  public static final int icon_pending    = 2130837528;
  public static final int icon_pending_firewall = 2130837529;
  public static final int icon_pending_friendly = 2130837530;
  public static final int icon_statusbar  = 2130837531;
  public static final int logo            = 2130837532;
  public static final int pathfindergreen = 2130837533;
  public static final int pingreen        = 2130837534;
  public static final int pingrey         = 2130837535;
  public static final int robot           = 2130837536;
  public static final int smartcardblue   = 2130837537;
  public static final int smartcardgreen  = 2130837538;
  public static final int tunnelgreen     = 2130837539;
  public static final int tunnellogical   = 2130837540;
  public static final int tunnelorange    = 2130837541;
  public static final int tunnelyellow    = 2130837542;
  /**
   * v2pn sorts after the tunnel names and before the world names, which keeps the run in order.
   */
  public static final int v2pn            = 2130837543;
  public static final int worldblue       = 2130837544;
  public static final int worldgreen      = 2130837545;
  public static final int worldgrey       = 2130837546;
  
}
