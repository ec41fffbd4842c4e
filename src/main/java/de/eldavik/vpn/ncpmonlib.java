/*
 * Wraps a native monitor library, loaded as ncpmonlibjni, behind a Java object that owns one
 * native handle. The handle in monlibHandle comes from createObject and is released by
 * deleteObject. Most wrapper methods return false, null or do nothing while the handle is 0; a
 * group of later ones pass it to native code without checking. The methods after the callback
 * marker forward to the rwsga service (the mif32 methods) or to ClientMonService, and turn state
 * changes into broadcast Intents. The shared state is gFlags, xAuthData, statData, logBuffer and
 * the static lastButtonState.
 */
package de.eldavik.vpn;

import android.content.Intent;
import android.util.Log;

import de.eldavik.vpn.ncpmon.NcpUtils;

import java.util.ArrayList;
import java.util.List;

public class ncpmonlib {

	/**
	 * Target of every mif32 call; it may be null, and each of those methods then returns 0 or does
	 * nothing.
	 */
	private rwsga mifService;
	/**
	 * Static, so one value is shared by all instances. Its start value of 99 differs from every
	 * state SetButtonState handles (0 to 4), so the first call with any of them always passes the
	 * change check.
	 */
	private static int lastButtonState;
	/**
	 * Used without null checks by the message, dialog, notification and broadcast methods, so the
	 * constructor must be given a non-null service.
	 */
	private ClientMonService service;
 
	/**
	 * Value 0 means no native object exists. createObject sets it, deleteObject puts it back to 0,
	 * and the guarded wrappers key their early return on it.
	 */
	private long monlibHandle;

	/**
	 * Public data holders shared with other code. The constructor always allocates them, and
	 * SetStatisticData reads statData.errorCode.
	 */
	public ncpmonlibGuiFlags gFlags;
	public ncpmonlibXAuthData xAuthData;
	public ncpmonlibStatisticData statData;
	/**
	 * One-shot override: SetButtonState treats the state as changed while this is true, then
	 * clears it.
	 */
	public boolean forceStateUpdate;
	public int iLink;

	/**
	 * Rolling log text that WriteToLogbook appends to; the LOGMSG broadcast itself carries no
	 * text.
	 */
	public StringBuffer logBuffer;

    static
    {
        lastButtonState = 99;
    }
    static {
        // Runs when the class loads. If the library cannot be found, loading the class throws
        // UnsatisfiedLinkError, so no native method can be reached without it.
        System.loadLibrary("ncpmonlibjni");
    }

    /**
     * Builds only the Java-side holders. No native object exists until createObject succeeds, so
     * until then every guarded wrapper is a no-op.
     */
    public ncpmonlib(ClientMonService monService, rwsga mifService) {
		this.service = monService;
		this.mifService = mifService;
        this.gFlags = null;
        this.xAuthData = null;
        this.statData = null;
        this.forceStateUpdate = false;
        this.iLink = 0;

        this.gFlags = new ncpmonlibGuiFlags();
        xAuthData = new ncpmonlibXAuthData();
        statData = new ncpmonlibStatisticData();

        logBuffer = new StringBuffer();

        Log.w("ncpmonlib", "constructor");
    }

    public void CallTestFunction(){
        Test();
    }

	/**
	 * Process-level native setup that takes no handle; exitJni is its counterpart.
	 */
	public boolean initJni() {
  		return Init();
    }

    public boolean exitJni() {
      return Exit();
    }

    /**
     * Works on a named config file directly and needs no handle, so it can run before
     * createObject.
     */
    public boolean deleteEntryFromPhonebook(String profileName, String NCPPBConfigFileName) {
        return DeleteProfileFromCfg(profileName, NCPPBConfigFileName);
    }

    /**
     * Returns false when native creation yields 0. The field still holds that 0, so the later
     * guarded calls stay inert.
     */
    public boolean createObject(int nSocket, int wakeLockFlag, boolean bEnableSerNumFilter) {
        this.monlibHandle = CreateMonlibObject(nSocket, wakeLockFlag, bEnableSerNumFilter);
        if(this.monlibHandle == 0) {
            return false;
        }

        return true;
    }

    /**
     * Can be called more than once: the native delete runs only for a non-zero handle. It always
     * returns true and leaves the handle at 0.
     */
    public boolean deleteObject() {
        if(this.monlibHandle != 0) {
            DeleteMonlibObject(this.monlibHandle);
        }
        this.monlibHandle = 0;
        return true;
    }

    /**
     * Silently skipped without a handle, so a periodic caller can keep ticking across delete and
     * create.
     */
    public void Timer () {
        if(this.monlibHandle != 0) {
            CallTimer(this.monlibHandle);
        }
    }

    public boolean Connect()
    {
        if(this.monlibHandle == 0)
            return false;

        return CallConnect(this.monlibHandle);
    }

    public boolean Disconnect(){
        if(this.monlibHandle == 0) {
            return false;
        }
        return CallDisconnect(this.monlibHandle);
    }

    public boolean SelectProfile(String profileName)
    {
        if(this.monlibHandle == 0) {
            return false;
        }
        return CallSelectProfile(this.monlibHandle, profileName);
    }


    /**
     * Returns null both when no handle exists and when native filling fails. Callers cannot tell
     * an empty profile set from an error except by null versus an empty list.
     */
    public List GetProfileList(){
        ArrayList retList = null;
	    if (monlibHandle != 0){
            ArrayList profileList = new ArrayList();
            if (GetProfileList(monlibHandle, profileList)){
                retList = profileList;
            }
        }
        return retList;
    }

    /**
     * Same pattern as GetProfileList: a fresh list is filled by native code and returned only on
     * success.
     */
    public List GetProfileConfList(){
        ArrayList retList = null;
        if (monlibHandle != 0) {
            ArrayList profileConfList = new ArrayList();
            if (GetProfileConfList(monlibHandle, profileConfList)){
                retList = profileConfList;
            }
        }
        return retList;
    }

    public void Log(int typOfMessage, String message){
        if(this.monlibHandle != 0){
            CallLog(this.monlibHandle, typOfMessage, message);
        }
    }

    public boolean EnterPin (String PinNumber){
        if (this.monlibHandle != 0){
            return CallEnterPin(this.monlibHandle, PinNumber);
        } else {
            return false;
        }
    }


    public boolean ChangePin(String OldPinNumber, String NewPinNumber){
        if (this.monlibHandle != 0){
            return CallChangePin(this.monlibHandle, OldPinNumber, NewPinNumber);
        } else {
            return false;
        }
    }

    /**
     * With no handle this simply returns; the explicit else branch changes nothing.
     */
    public void ResetPin(){
        if (this.monlibHandle != 0 ){
            CallResetPin(this.monlibHandle);
        } else {
            return;
        }
    }

    public void PinDlgClosed(int pinFlags, String Pin){
        if (this.monlibHandle != 0){
            CallPinDlgClosed(this.monlibHandle, pinFlags, Pin);
        } else {
            return;
        }
    }

    /**
     * Gives null without a handle. SetButtonState also guards against null when it builds the
     * connected notification.
     */
    public String GetActiveUserName(){
        String retString=null;
        if (this.monlibHandle == 0){
            return retString;
        } else {
            retString = GetActiveUser(this.monlibHandle);
            return retString;
        }
    }

    public boolean ResetActiveUser(){
        if (this.monlibHandle != 0){
            return CallResetActiveUser(this.monlibHandle);
        } else {
            return false;
        }
    }

    /**
     * A null profileName yields null without reaching native code. The settings object is created
     * empty and returned only if native filling reports success.
     */
    public ncpmonlibProfileSettings GetProfileSettings(String profileName){
        ncpmonlibProfileSettings retValue = null;
        if (this.monlibHandle != 0 && profileName != null){
            ncpmonlibProfileSettings profSettings = new ncpmonlibProfileSettings();
            if (GetSettingsFromProfile(this.monlibHandle, profileName, profSettings)){
                retValue = profSettings;
            }
        }
        return retValue;
    }

    public boolean SaveProfileSettings(String profileName, ncpmonlibProfileSettings profileSettings){
        boolean retValue = false;
        if (this.monlibHandle != 0 && profileName != null && profileSettings != null){
            retValue = WriteSettingsToProfile(this.monlibHandle, profileName, profileSettings);
        }
        return retValue;
    }

    /**
     * Returns false unless the handle and both arguments are non-null; otherwise it returns the
     * native result directly.
     */
    public boolean CopyProfile(String profileName, ncpmonlibProfileSettings profileSettings){
        boolean retValue = false;
        if (this.monlibHandle != 0 && profileName != null && profileSettings != null){
            return CopyProfile(this.monlibHandle, profileName, profileSettings);
        }
        return retValue;
    }

    public boolean AddNewProfile(ncpmonlibProfileSettings profileSettings){
        boolean retValue = false;
        if (this.monlibHandle != 0 && profileSettings != null){
            return AddNewProfile(this.monlibHandle, profileSettings);
        }
        return retValue;
    }

    public boolean DeleteProfile(String profileName){
        boolean retValue = false;
        if (this.monlibHandle != 0 && profileName != null){
            return DeleteProfile(this.monlibHandle, profileName);
        }
        return retValue;
    }

    /**
     * From here through UpdateLicInfo, except GetReadNcpDbBuf and GetSendErrBuf, the handle is
     * passed to native code as is, including when it is 0.
     */
    public boolean ClearSavedProfilePasswords(){
        return ClearAllSavedProfilePasswords(this.monlibHandle);
    }

    /**
     * The list is allocated first and filled by native code; on failure the reference is replaced
     * by null rather than returned empty.
     */
    public List GetCertConfigInfos(){
        List certConfigInfos = new ArrayList();
        boolean ret = GetCertConfigList(this.monlibHandle, certConfigInfos);

        if (!ret){
            certConfigInfos = null;
        }
        return certConfigInfos;
    }

    /**
     * Returns the native integer result unchanged.
     */
    public int CreateNewCertConfig(String userP12FileName, String configName){
        return CreateNewCertConfigJni(this.monlibHandle, userP12FileName, configName);
    }

    public boolean DeleteCertConfig(int configId){
        return DeleteCertConfigJni(this.monlibHandle, configId);
    }

    public boolean UpdateCertConfig(int configId, String newName, String newPassword){
        return this.UpdateCertConfigJni(monlibHandle, configId, newName, newPassword);
    }

    public ncpmonlibLicInfo GetLicInfo(){

        ncpmonlibLicInfo licInfo = null;
        if (this.monlibHandle != 0){
            ncpmonlibLicInfo License = new ncpmonlibLicInfo();
            boolean ret = GetLicenseInfo(this.monlibHandle, License);
            if (ret){
                licInfo = License;
            }
        }
        return licInfo;
    }

    public boolean XAuthDialogClosed(ncpmonlibXAuthData xauthData){
        boolean retValue = false;
        if (this.monlibHandle != 0){
           return (CallXauthDlgClosed(this.monlibHandle, xauthData));
        } else {
            return retValue;
        }
    }

    public boolean ReloadPhonebook(){
        return ReloadPhonebook(this.monlibHandle);
    }

    public boolean CheckAndReadCnfFile(){
        return CheckAndReadCnfFile(this.monlibHandle);
    }

    public void CheckRenewCert(){
        CheckRenewCert(this.monlibHandle);
    }

    public byte[] GetPhonebookData(){
        return GetPhonebookData(this.monlibHandle);
    }

    /**
     * The size is passed separately from the array's own length, so the caller decides how many
     * bytes count.
     */
    public boolean SetNewPhonebookData(byte[] ba, int size){
        return SetNewPhonebookData(this.monlibHandle, ba, size);
    }

    /**
     * Same fill-then-null-on-failure pattern as GetCertConfigInfos, here for proxy entries.
     */
    public List GetPathFinderProxyData(){
         ArrayList retValue = new ArrayList();
         boolean ret = GetPathFinderProxySettings(this.monlibHandle, retValue);
         if (!ret){
             retValue = null;
         }
         return retValue;
    }

    public int GetActivePathFinderProxyIdx(){
        return GetActivePathFinderProxyIdx(this.monlibHandle);
    }

    public boolean SetActivePathFinderProxyIdx(int index){
        return SetActivePathFinderProxyIdx(this.monlibHandle, index);
    }

    public boolean DeleteAllPathFinderProxys(){
        return DeleteAllPathFinderProxySettings(this.monlibHandle);
    }

    /**
     * Unpacks the data object into separate native arguments through its getters; a null argument
     * throws NullPointerException before any native call.
     */
    public boolean AddNewPathFinderProxySetting(ncpmonlibPathFinderProxyData pathFinderProxyData){
        return AddPathFinderProxySetting(this.monlibHandle,
                pathFinderProxyData.getIndex(),
                pathFinderProxyData.getFlags(),
                pathFinderProxyData.getName(),
                pathFinderProxyData.getIpAddress(),
                pathFinderProxyData.getPort(),
                pathFinderProxyData.getUserId(),
                pathFinderProxyData.getPassword());
    }

    /**
     * Returns a filled lock object, or null when native reading fails.
     */
    public ncpmonlibParamLocks GetParamLocks(){
        ncpmonlibParamLocks retValue = new ncpmonlibParamLocks();
        boolean ret = GetParamLocks(this.monlibHandle, retValue);
        if (!ret){
            retValue = null;
        }
        return retValue;
    }

    public boolean CheckUnlockParams(String id, String password){
        return CheckUnlockParams(this.monlibHandle, id, password);
    }

    public boolean CheckRwsconfMifPresent(){
        return CheckRwsconfMifPresent(this.monlibHandle);
    }

    /**
     * Like GetSendErrBuf, this needs no handle and works even before createObject.
     */
    public byte[] GetReadNcpDbBuf(){
        return GetReadNcpDbBufJni();
    }

    public byte[] GetSendErrBuf(int err){
        return GetSendErrBufJni(err);
    }

    public boolean UpdateLicInfo(){
        return UpdateLicInfoJni(this.monlibHandle);
    }

//**************MonlibCallbacks***********************************************************************************************************************************

	public void mif32Connect(int userId) {
  		// Forwards only when mifService is present; otherwise the connect request is dropped.
  		if (mifService != null)
  			mifService.connectMif32(userId);
   		return;
  	}

  	public void mif32Disconnect(int userId) {
  		if (mifService != null)
  			mifService.disconnectMif32(userId);

  		return;
  	}

  	/**
  	 * Always returns 0 and leaves buf untouched.
  	 */
  	public int mif32GetTrace(StringBuffer buf) {
  		return 0;
  	}

  	/**
  	 * Returns 0 as the result when no mifService is set, the same fallback used by the three MIB
  	 * methods below.
  	 */
  	public int mif32GetLogMon(byte[] buf, int len) {
  		if (mifService != null) {
  			return mifService.getLogMon(buf, len);
  		} else
  			return 0;
   	}

  	public int mif32GetMib(int type, int idx, byte[] buf, int len) {
  		if (mifService != null) {
  			return mifService.getMib(type, idx, buf, len);	
  		} else
  			return 0;
   	}

  	public int mif32UpdMib(int type, int idx, byte[] buf, int len) {
  		if (mifService != null) {
  			return mifService.updMib(type, idx, buf, len);
  		} else
  			return 0;
   	}

  	public int mif32DelMib(int type, int idx, byte[] buf, int len) {
  		if (mifService != null) {
  			return mifService.delMib(type, idx, buf, len);
  		} else
  			return 0;
   	}

  	public int ShowSoftwareExpiresBox(int daysLeft) {
        //ToDo
        return 42;
    }

	public void ShowHardwareChangedBox() {
        //ToDo
	}

	public void ShowInfoBox(int reason) {
        //ToDo
	}

	/**
	 * Returns whatever the service's dialog result is, as an int.
	 */
	public int  ShowMessageBox(String text, String title, int height, int width) {
		return service.showMessage(text, title, height, width);
	}

	public int  ShowMessageBoxId(int stringId, int height, int width, int isButtonShown) {
		return service.showMessageCode(stringId, height, width, isButtonShown);
	} 

	public void ShowPinDialog()	{
		service.requestPin(); 
    }

	public void ShowXauthDialog() {
		service.requestXauth();
    }

    /**
     * Keeps the buffer bounded. Once it exceeds 2048 characters, the first 1024 are dropped before
     * appending; for example, 2100 characters become 1076 plus msg. A single long msg can still
     * leave it above 2048. The broadcast is sent even when logBuffer is null.
     */
    public void WriteToLogbook(String msg) {
        if(logBuffer != null) {
            if(logBuffer.length() > 1024*2)
                logBuffer.delete(0, 1024);
            logBuffer.append(msg);
        }
        Intent intent = new Intent();
        intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.LOGMSG");
        service.sendBroadcast(intent);
    }

	public void ShowCertWillExpireBox(String str) {
        //ToDo
	}

	public void ShowCertIsExpiredBox(String str) {
       //ToDo
	}

	public void ReadCnfInformation() {
        //ToDo
	}

	public void ShowNewCertMsg(int infoNum){

	}

	public void ChipCardInsertPin() {

	}

	public void OpenActivationDialog(){
	}

	public void SetActiveProfileName(String profileName) {
	}

	/**
	 * Sends two broadcasts. The STATDATA one carries no data, so the figures stay in statData. The
	 * second carries statData.errorCode as an extra.
	 */
	public void SetStatisticData() {
	    Intent intent = new Intent();
        intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.STATDATA");
        service.sendBroadcast(intent);

        Intent dataBroadcastIntent = new Intent();
        dataBroadcastIntent.setAction("de.eldavik.vpn.monservice.custom.intent.action.UPDATEERRORTXT");
        dataBroadcastIntent.putExtra("de.eldavik.vpn.monservice.custom.intent.action.UPDATEERRORTXTERRNUM", this.statData.errorCode);
        service.sendBroadcast(dataBroadcastIntent);
    }

	/**
	 * The proxy host and port come from NcpUtils rather than from this object's state.
	 */
	public String GetConfiguredProxyAddr() {
		return NcpUtils.getProxyHost();
	}

	public int GetConfiguredProxyPort() {
		return NcpUtils.getProxyPort();
	}


    /**
     * The broadcast carries no extras; the flag values live only in gFlags.
     */
    public void SetGuiFlags()
    {
        Intent intent = new Intent();
        intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.GUIFLAGS");
        service.sendBroadcast(intent);
    }

	/**
	 * Updates the service first, then broadcasts the same value under the CONNSTATE_VALUE extra.
	 */
	public void SetConnectionState(int iConnState) {
		service.setConnectionState(iConnState);
        Intent intent = new Intent();
        intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.CONNSTATE");
        intent.putExtra("CONNSTATE_VALUE", iConnState);
        service.sendBroadcast(intent);
    }

    /**
     * Reports a new button state only on change or when forced. For example, calls with 2 then 2
     * act once, unless forceStateUpdate was set in between. States 0, 1 and 2 broadcast
     * CONNECTIONSTATE with STATE 2, 1 and 0. States 3 and 4 only update the notification. Any
     * other value just updates lastButtonState.
     */
    public void SetButtonState(int buttonState, int hasActiveUser)
    {
        // lastButtonState is static, so a change seen by one instance suppresses the same state
        // from another instance.
        if(lastButtonState != buttonState || forceStateUpdate) {
            forceStateUpdate = false;
            lastButtonState = buttonState;

            Intent intent = new Intent();
            // The start value 3 is never broadcast, because each broadcasting case overwrites it
            // first.
            int connectionState = 3;
            switch(buttonState)
            {
                case 0:
                    service.showStatusNotification(MonLibState.MONLIB_DISCONNECTED, "");
                    intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.CONNECTIONSTATE");
                    connectionState = 2;
                    intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.STATE", connectionState);
                    intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.HASACTIVEUSER", hasActiveUser);
                    service.sendBroadcast(intent);
                    break;

                case 1: // Connect Pending
                    service.showStatusNotification(MonLibState.MONLIB_CONNECT_PENDING, "");
                    intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.CONNECTIONSTATE");
                    connectionState = 1;
                    intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.STATE", connectionState);
                    intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.HASACTIVEUSER", hasActiveUser);
                    service.sendBroadcast(intent);
                    break;

                case 2: // Connected
                    // Looked up here from native code. When it is null the notification gets an
                    // empty string instead.
                    String activeUser = GetActiveUserName();
                    if(activeUser != null)
                        service.showStatusNotification(MonLibState.MONLIB_CONNECTED, "" + activeUser);
                    else
                        service.showStatusNotification(MonLibState.MONLIB_CONNECTED, "");

                    intent.setAction("de.eldavik.vpn.monservice.custom.intent.action.CONNECTIONSTATE");
                    connectionState = 0;
                    intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.STATE", connectionState);
                    intent.putExtra("de.eldavik.vpn.monservice.custom.intent.extra.HASACTIVEUSER", hasActiveUser);
                    service.sendBroadcast(intent);
                    break;

                // States 3 and 4 send no CONNECTIONSTATE broadcast, so listeners keep the last
                // state 0 to 2 they received.
                case 3: // Expired
                    service.showStatusNotification(MonLibState.MONLIB_EXPIRED, "");
                    break;

                case 4: // Logical Tunnel
                    service.showStatusNotification(MonLibState.MONLIB_LOGICAL_TUNNEL, "");
                    break;
            }
        }
    }

    /**
     * Bound to the library loaded in the static block. For the Object parameters, the wrappers
     * pass freshly created holders and use them only when the call returns true, so these calls
     * fill them in.
     */
    private native long CreateMonlibObject(int nSocket,
                                           int wakeLockFlag,boolean releaseWakeLockOnStart);
    private native boolean Init();
    private native boolean Exit();
    private native void DeleteMonlibObject(long hdl);
    private native int Test();
    private native void CallTimer(long hdl);
    private native boolean CallConnect(long hdl);
    private native boolean CallDisconnect(long hdl);
    private native boolean CallSelectProfile(long hdl, String profileName);
    private native boolean DeleteProfileFromCfg(String profileName, String NCPPBConfigFileName);
    private native boolean GetProfileList(long hdl, Object profileList);
    private native boolean GetProfileConfList(long hdl, Object profileConfList);
    private native void CallLog(long hdl, int typOfMessage, String logMessage);
    private native boolean CallEnterPin(long hdl, String pinNumber);
    private native boolean CallChangePin(long hdl, String oldPinNumber, String newPinNumber);
    private native void CallResetPin(long hdl);
    private native void CallPinDlgClosed(long hdl, int buttonId, String pinValue);
    private native String GetActiveUser(long hdl);
    private native boolean CallResetActiveUser(long hdl);
    private native boolean GetSettingsFromProfile(long hdl, String profileName, Object profileSettings);
    private native boolean WriteSettingsToProfile(long hdl, String profileName, Object profileSettings);
    private native boolean CopyProfile(long hdl, String newProfileName, Object profileSettings);
    private native boolean AddNewProfile(long hdl, Object profileSettings);
    private native boolean DeleteProfile(long hdl, String profileName);
    private native boolean ClearAllSavedProfilePasswords(long hdl);
    private native boolean GetCertConfigList(long hdl, Object certConfigInfos);
    private native int CreateNewCertConfigJni(long hdl, String userP12FileName, String configName);
    private native boolean DeleteCertConfigJni(long hdl, int configId);
    private native boolean UpdateCertConfigJni(long hdl, int configId, String newName, String newPassword);
    private native boolean GetLicenseInfo(long hdl, Object licInfo);
    private native boolean CallXauthDlgClosed(long hdl, Object xauthData);
    private native boolean ReloadPhonebook(long hdl);
    private native boolean CheckAndReadCnfFile(long hdl);
    private native void CheckRenewCert(long hdl);
    private native byte[] GetPhonebookData(long hdl);
    private native boolean SetNewPhonebookData(long hdl, byte[] newPbdata, int size);
    private native boolean GetPathFinderProxySettings(long hdl, Object pathFinder_proxyDatas);
    private native int GetActivePathFinderProxyIdx(long hdl);
    private native boolean SetActivePathFinderProxyIdx(long hdl, int index);
    private native boolean DeleteAllPathFinderProxySettings(long hdl);
    private native boolean AddPathFinderProxySetting(long hdl, int index, int flags, String name, String ipAddr, String port, String userId, String password);
    private native boolean GetParamLocks(long hdl, Object paramLocks);
    private native boolean CheckUnlockParams(long hdl, String userID, String password);
    private native boolean CheckRwsconfMifPresent(long hdl);
    private native byte[] GetReadNcpDbBufJni();
    private native byte[] GetSendErrBufJni(int err);
    private native boolean UpdateLicInfoJni(long hdl);
}
