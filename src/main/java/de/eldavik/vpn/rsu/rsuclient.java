/*
 * Wraps a native client library behind Java methods. Loading the libraries runs once at class
 * initialisation, and the constructor calls Init and then PrintMessage before any other call.
 * CreateRsuClientObject stores a native handle that most wrappers pass as their first argument to
 * forward connect, logon, update-list, package, license, upload and config-file requests. Methods
 * named with a Func suffix log that they ran. They either hand the request to the RsuService given
 * at construction or only log. The service reference and the handle are the only Java-side state.
 */
package de.eldavik.vpn.rsu;

import android.util.Log;

public class rsuclient {

	static {
		// Each library load throws UnsatisfiedLinkError if the library is absent, which makes
		// initialisation of this class fail. ncpssl and ncpcrypto are already loaded into the
		// process when rsuclientjni loads.
		System.loadLibrary("ncpssl");
		System.loadLibrary("ncpcrypto");		
		System.loadLibrary("rsuclientjni");
	}

	/**
	 * Target for log, download, credential and message-box requests; when it is null, LogFunc
	 * drops messages and the boolean callbacks return false.
	 */
	private RsuService callback = null;
	/**
	 * Zero means no native client object. It is set only by CreateRsuClientObject and passed to
	 * every native method that takes a prsu argument.
	 */
	private long nativeHandle = 0;

	public void PrintTestMessage() {
		PrintMessage();
	}

	/**
	 * Init and PrintMessage run on every construction, before any client object exists, so they
	 * cannot depend on nativeHandle.
	 */
	public rsuclient(RsuService rwsrsu) {
		super();
		callback = rwsrsu;
		Init();
		PrintMessage();
		Log.w("rsuclient", "constructor");
	}

	public void rsuclientExit() {
		Exit();
	}

	public boolean CreateRsuClientConfigObject(String dataDir) {
		return CreateRsuClientConfigObjectJni(dataDir);
	}

	public void DeleteRsuClientConfigObject() {
		DeleteRsuClientConfigObjectJni();
	}

	/**
	 * The native result is stored even when it is zero. For example, a zero return gives false and
	 * leaves later handle-based calls receiving 0, while a nonzero return such as 42 gives true
	 * and makes 42 the handle for every later call.
	 */
	public boolean CreateRsuClientObject(int iConfig, int iWarnLevel) {
		nativeHandle = CreateRsuClientObjectJni(iConfig, iWarnLevel);
		
		if (nativeHandle != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * nativeHandle is not cleared here and keeps the deleted object's value until the next
	 * CreateRsuClientObject.
	 */
	public void DeleteRsuClientObject() {
		DeleteRsuClientObjectJni(nativeHandle);
	}

	/**
	 * Requires a handle from a successful CreateRsuClientObject. The result is the native call's
	 * boolean unchanged.
	 */
	public boolean ConnectRsuClient(String pcServer, int uiFlags, boolean bSslServerCheck) {
		return ConnectRsuClientJni(nativeHandle, pcServer, uiFlags, bSslServerCheck);
	}

	public boolean DisconnectRsuClient(boolean bDisconnectForce) {
		return DisconnectRsuClientJni(nativeHandle, bDisconnectForce);
	}

	/**
	 * LogData is passed to the native side as a plain Object alongside the credential strings, in
	 * the order the native signature lists them.
	 */
	public boolean LogonEx(String pcUsername, String pcPassword, int iUserType,
			String pcClientId, rsuclientLogonExData LogData,
			String pcSecretUsername) {
		return LogonExJni(nativeHandle, pcUsername, pcPassword, iUserType, pcClientId,
				LogData, pcSecretUsername);
	}

	public int GetDebugLevel() {
		return GetDebugLevelJni(nativeHandle);
	}

	public int GetCheckInterval() {
		return GetCheckIntervalJni(nativeHandle);
	}

	public int GetCheckIntervalLan() {
		return GetCheckIntervalLanJni(nativeHandle);
	}

	public boolean SendPackageReturnMessagesFromFile() {
		return SendPackageReturnMessagesFromFileJni(nativeHandle);
	}

	public int GetLastErrId() {
		return GetLastErrIdJni(nativeHandle);
	}

	public int GetServerVersion() {
		return GetServerVersionJni(nativeHandle);
	}

	public boolean GetIsInitialUser() {
		return GetIsInitialUserJni(nativeHandle);
	}

	public int GetReqMaskLogFile() {
		return GetReqMaskLogFileJni(nativeHandle);
	}

	public void SetInstalledVerNr(int InstalledFirmVerNr,
			int InstalledServicePackVerNr, int LicServiceInstalledVerNr) {
		SetInstalledVerNrJni(nativeHandle, InstalledFirmVerNr, InstalledServicePackVerNr,
				LicServiceInstalledVerNr);
	}

	public void ResetLastErrId() {
		ResetLastErrIdJni(nativeHandle);
	}

	public boolean UploadFile(String pcFileName, String pcUpDestPath,
			int iMustExist) {
		return UploadFileJni(nativeHandle, pcFileName, pcUpDestPath, iMustExist);
	}

	public boolean SendUploadFileFinish() {
		return SendUploadFileFinishJni(nativeHandle);
	}

	public boolean ClearAndCreateEmptyUpdateList(int iRequestType) {
		return ClearAndCreateEmptyUpdateListJni(nativeHandle, iRequestType);
	}

	public boolean AddPackageToUpdateList(int iRequestType, String pcProductName,
			String pcVersion, int bIsSetup) {
		return AddPackageToUpdateListJni(nativeHandle, iRequestType, pcProductName,
				pcVersion, bIsSetup);
	}

	/**
	 * Passing null for either buffer throws NullPointerException from length() before the native
	 * call is made.
	 */
	public boolean RequestPackageFromUpdateList(int iRequestType,
			StringBuffer sb_sProductName, StringBuffer sb_sFileName) {

		// clear the output buffers before the native side fills them
		sb_sProductName.delete(0, sb_sProductName.length());
		sb_sFileName.delete(0, sb_sFileName.length());

		// The same buffer objects are passed, not copies, so the caller reads the product and file
		// names from its own buffers after the call returns.
		return RequestPackageFromUpdateListJni(nativeHandle, iRequestType, sb_sProductName,
				sb_sFileName);
	}

	/**
	 * Returns the native int result as is. pRequestPkgRet goes to the native side as an Object.
	 */
	public int RequestPackage(String pcProductName, int iReturnVal,
			rsuclientRequestPkgRet pRequestPkgRet, boolean bIsSetup) {
		return RequestPackageJni(nativeHandle, pcProductName, iReturnVal, pRequestPkgRet,
				bIsSetup);
	}

	public int RequestPackageEx(String pcProductName, int iReturnVal,
			String pcLicSecret, rsuclientRequestPkgRet pRequestPkgRet, boolean bIsSetup) {
		return RequestPackageExJni(nativeHandle, pcProductName, iReturnVal, pcLicSecret,
				pRequestPkgRet, bIsSetup);
	}

	/**
	 * semId is passed twice, once as a separate string argument and once inside the epdata object;
	 * a null epdata throws NullPointerException here.
	 */
	public boolean RequestLicenseEp(rsuclientRequestLicEpData epdata) {
		return RequestLicenseEpJni(nativeHandle, epdata.semId, epdata);
	}

	/**
	 * Unlike the handle-based wrappers, this one and the two Lls methods below pass no
	 * nativeHandle, so they can be called before CreateRsuClientObject.
	 */
	public boolean WriteEpLicInfo(rsuclientRequestLicEpData epdata){
		return WriteEpLicInfoJni( epdata );
	}
	
	public boolean ReadLlsInfo( rsuclientLlsData LllData){
		return ReadLlsInfoJni( LllData );
	}
	
	public boolean WriteLlsInfo( rsuclientLlsData LllData, int iType){
		return WriteLlsInfoJni( LllData, iType );
	}
	
	/**
	 * The five llsSecret fields are passed positionally, in the order 1 to 5, into the native
	 * method's five string parameters, followed by the whole object. A null pLlsData throws
	 * NullPointerException.
	 */
	public boolean RequestLicense(rsuclientLlsData pLlsData) {
		return RequestLicenseJni(nativeHandle, pLlsData.llsSecret1, pLlsData.llsSecret2, pLlsData.llsSecret3, pLlsData.llsSecret4, pLlsData.llsSecret5, pLlsData);
	}

	public boolean SendNewLicSecretOkMsg() {
		return SendNewLicSecretOkMsgJni(nativeHandle);
	}
	
	public boolean ReadProductInfo(rsuclientProductInfoData pProductInfo)
	{
		return ReadProductInfoJni(nativeHandle, pProductInfo);
	}

	public int WriteLicFileDataToNcpDb(String userType, String ClientId) {
		return WriteLicFileDataToNcpDbJni(nativeHandle, userType, ClientId);
	}

	public String GetPhonebookPath() {
		return GetPhonebookPathJni(nativeHandle);
	}

	public String GetRsuDataPath() {
		return GetRsuDataPathJni(nativeHandle);
	}

	public boolean CopyRenameRsuP12s(String szSrcPath, String szSrcName, boolean UserNameW2KReq) {
		return CopyRenameRsuP12sJni(nativeHandle, szSrcPath, szSrcName, UserNameW2KReq);
	}

	/**
	 * The Cf methods read, write or delete one named value in a section of the native client's
	 * configuration through the current handle.
	 */
	public int CfReadInt(String section, String valueName) {
		return CfReadIntJni(nativeHandle, section, valueName);
	}

	public boolean CfWriteInt(String section, String valueName, int value) {
		return CfWriteIntJni(nativeHandle, section, valueName, value);
	}

	public String CfReadString(String section, String valueName) {
		return CfReadStringJni(nativeHandle, section, valueName);
	}

	public boolean CfWriteString(String section, String valueName, String value) {
		return CfWriteStringJni(nativeHandle, section, valueName, value);
	}

	public boolean CfDelValue(String nameSpace, String valueName) {
		return CfDelValueJni(nativeHandle, nameSpace, valueName);
	}

	/**
	 * Messages are dropped without error when no service was given. The stub callbacks below all
	 * report through this at level 1.
	 */
	public void LogFunc(int iLevel, String log) {
		if (callback != null) {
			callback.logMessage(iLevel, log);
		}
	}

	/**
	 * Writes an Android warning and a level-1 note through LogFunc; all three arguments are
	 * ignored.
	 */
	public void ProgressFunc(int count_and_timeout, int Index, int nrOfFiles) {
		Log.w("rsuclient Callback", "ProgressFunc");
		LogFunc(1, "rsuclient Callback: ProgressFunc not implemented");
	}

	/**
	 * Only logs; the error code, id and percentage are ignored.
	 */
	public void SwupdFunc(int err_code, int id, int percent_value) {
		Log.w("rsuclient Callback", "SwupdFunc");
		LogFunc(1, "rsuclient Callback: SwupdFunc not implemented");
	}

	/**
	 * Returns the service's answer for the destination and flags, or false when callback is null.
	 */
	public boolean DlNowFunc(String dest, int dl_now_flags) {
		Log.w("rsuclient Callback", "DlNowFunc");
		boolean ret = false;
		if (callback != null) {
			ret = callback.askDownloadNow(dest, dl_now_flags);
		} else {
			Log
					.w("rsuclient Callback",
							"DlNowFunc: rwsrsu = null, return false");
		}
		return ret;
	}

	/**
	 * Both StringBuffers are handed to the service as is, together with the length, flag and
	 * source code. The result is false when callback is null.
	 */
	public boolean PasswordFunc(StringBuffer sb_pcPin, StringBuffer sb_pcPassword,
			int iPasswordlen, int iFlag, int iSourceCode) {
		Log.w("rsuclient Callback", "PasswordFunc");
		boolean ret = false;
		if (callback != null) {
			ret = callback.askLogonCredentials(sb_pcPin, sb_pcPassword, iPasswordlen, iFlag,
					iSourceCode);
		} else {
			Log
					.w("rsuclient Callback",
							"PasswordFunc: rwsrsu = null, return false");
		}
		return ret;
	}

	/**
	 * All twelve arguments go to handleMessageBox in the same order. The result is false when
	 * callback is null.
	 */
	public boolean ShowMsgBoxCommandFunc(String s1, String s2, String s3, String s4,
			String s5, String s6, String s7, String s8, String s9, String s10, int i11,
			int i12) {
		Log.w("rsuclient Callback", "ShowMsgBoxCommandFunc");
		boolean ret = false;
		if (callback != null) {
			ret = callback.handleMessageBox(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, i11,
					i12);
		} else {
			Log
					.w("rsuclient Callback",
							"ShowMsgBoxCommandFunc: rwsrsu = null, return false");
		}
		return ret;
	}

	/**
	 * Only logs and always returns 0, whatever command path or number is given.
	 */
	public int ExecGuiCommandFunc(String commandPath, int commandNr) {
		Log.w("rsuclient Callback", "ExecGuiCommandFunc");
		LogFunc(1,
				"rsuclient Callback: ExecGuiCommandFunc not implemented (return 0)");
		return 0;
	}

	/**
	 * Always returns true after logging, and both names are ignored.
	 */
	public boolean BeforeCopyFunc(String SrcName, String DstName) {
		Log.w("rsuclient Callback", "BeforeCopyFunc");
		LogFunc(1,
				"rsuclient Callback: BeforeCopyFunc not implemented (return true)");
		return true;
	}

	/**
	 * Only logs; the count and progress values are ignored.
	 */
	public void UploadProgressFunc(int count_and_timeout, int progress) {
		Log.w("rsuclient Callback", "UploadProgressFunc");
		LogFunc(1, "rsuclient Callback: UploadProgressFunc not implemented");
	}

	
	/**
	 * Native entry points. Those taking prsu receive nativeHandle from the wrappers above, and
	 * each name and parameter list must keep matching what the native library provides, or the
	 * call fails with UnsatisfiedLinkError.
	 */
	private native void DeleteRsuClientObjectJni(long prsu);
	private native long CreateRsuClientObjectJni(int iConfig, int iWarnLevel);
	private native boolean CreateRsuClientConfigObjectJni(String pcDataDir);
	private native void DeleteRsuClientConfigObjectJni();
	private native int PrintMessage();
	private native boolean Init();
	private native int Exit();
	private native boolean ConnectRsuClientJni(long prsu, String pcServer, int uiFlags, boolean bSslServerCheck);
	private native boolean DisconnectRsuClientJni(long prsu, boolean bDisconnectForce);
	private native boolean LogonExJni(long prsu, String pcUserName, String pcPassword, int iUserType, String pcClientId, Object prquestData, String pcCrtSecret);
	private native int GetDebugLevelJni(long prsu);
	private native int GetCheckIntervalJni(long prsu);
	private native int GetCheckIntervalLanJni(long prsu);
	private native boolean SendPackageReturnMessagesFromFileJni(long prsu);
	private native int GetLastErrIdJni(long prsu);
	private native int GetServerVersionJni(long prsu);
	private native boolean GetIsInitialUserJni(long prsu);
	private native int GetReqMaskLogFileJni(long prsu);
	private native void SetInstalledVerNrJni(long prsu, int nInstAppMajorVer, int nInstAppMinorVer, int nLicVerNr);
	private native void ResetLastErrIdJni(long prsu);
	private native boolean UploadFileJni(long prsu, String pcFileName, String pcUpDestPath, int iMustExist);
	private native boolean SendUploadFileFinishJni(long prsu);
	private native boolean ClearAndCreateEmptyUpdateListJni(long prsu, int iRequestType);
	private native boolean AddPackageToUpdateListJni(long prsu, int iRequestType, String pcProductName, String pcVersion, int bIsSetup);
	private native boolean RequestPackageFromUpdateListJni(long prsu, int iRequestType, Object sb_pcProductName, Object sb_pcFileName);
	private native int RequestPackageJni(long prsu, String pcProductName, int iReturnVal, Object prquestPkgData, boolean bIsSetup);
	private native int RequestPackageExJni(long prsu, String pcProductName, int iReturnVal, String pcLicSecret, Object pRequestdata, boolean bIsSetup);
	private native boolean RequestLicenseEpJni(long prsu, String PHWkey, Object pLicData);
	private native boolean WriteEpLicInfoJni( Object epdata );
	private native boolean ReadLlsInfoJni( Object lllData );
	private native boolean WriteLlsInfoJni( Object lllData, int iType );
	
	private native boolean RequestLicenseJni(long prsu, String pcCrtSecret, String LLSSecret1, String LLSSecret2, String LLSSecret3, String LLSSecret4,	Object plls_data);
	private native boolean SendNewLicSecretOkMsgJni(long prsu);
	private native boolean ReadProductInfoJni(long prsu, Object prodInfo);
	private native int WriteLicFileDataToNcpDbJni(long prsu, String pcUserType, String pcClientId);
	private native String GetPhonebookPathJni(long prsu);
	private native String GetRsuDataPathJni(long prsu);
	private native boolean CopyRenameRsuP12sJni(long prsu, String SrcPath, String SrcName, boolean UserNameW2KReq);
	private native int CfReadIntJni(long prsu, String sectionR, String valueNameR);
	private native boolean CfWriteIntJni(long prsu, String sectionW, String valueNameW, int valueDword);
	private native String CfReadStringJni(long prsu, String sectionR, String valueNameR);
	private native boolean CfWriteStringJni(long prsu, String sectionW, String valueNameW, String valueString);
	private native boolean CfDelValueJni(long prsu, String nameSpaceW, String valueNameW);
	
}
