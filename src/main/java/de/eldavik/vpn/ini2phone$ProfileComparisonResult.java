package de.eldavik.vpn;

/**
 * Per-profile record passed to compareProfiles and serialized by ini2phone.buildBuffer.
 */
public class ini2phone$ProfileComparisonResult {
  
  public String name          = "";
  
  public boolean alreadyExists = false;
  
  public boolean useXauth      = false;
  public String xauthId        = "";
  public String xauthPwd       = "";
  
  public boolean importProfile   = false;   
  public boolean xauthIdFromIni  = false;
  public boolean xauthPwFromIni  = false;   
}
