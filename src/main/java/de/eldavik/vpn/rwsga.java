/*
 * Wraps the rwsdroid native library: each lower-case public method hands its arguments unchanged
 * to a matching native method and returns any int result as is. Three callbacks let native code
 * ask the ClientMonService to start or stop the virtual adapter or protect a socket. The service
 * comes from the constructor and is used only by those callbacks.
 */
package de.eldavik.vpn;

public class rwsga {
	/**
	 * Null until the constructor runs; the three callbacks dereference it, so native calls into
	 * them need an instance built with a non-null service.
	 */
	private ClientMonService service = null;
	
	static {
        // Runs once when the class is initialized, before any instance exists; if the library
        // cannot be loaded, UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("rwsdroid");
    }
	
	public rwsga(ClientMonService inservice)
	{
		super();
		service = inservice;		
	}
	
	public void setWorkingDir(String basedir)
	{
		SetWorkingDirJni(basedir);
	}
	
	public void createNcpDb(boolean iDbCert,
    		boolean iClientCfg,
    		boolean iConfMail,
    		int iConfMailTo)
	{
		CreateNcpDbJni(iDbCert,
	    		iClientCfg,
	    		iConfMail,
	    		iConfMailTo);
	}
	
	public int init()
	{
		return(InitJni());
	}
	
	public void close()
	{
		CloseJni();
	}
	
	public void createReadThread(int iType)
	{
		CreateReadThreadJni(iType);	
	}
	
	public void closeReadThread()
	{
		CloseReadThreadJni();
	}
	
	public void connectMif32( int iNumIfc)
	{
		mif32ConnectJni(iNumIfc);
	}
	
	public void disconnectMif32(int idwInterfaceNumber)
	{
		mif32DisconnectJni(idwInterfaceNumber);
	}
	
	/**
	 * The array and its size travel separately; the size is passed as given, not taken from the
	 * array length.
	 */
	public int getMib(int idwInterfaceNumber,int idwMibStructId,byte[] iorMibStruct, int iorMibStructSize)
	{
		return(mif32GetMibJni(idwInterfaceNumber, idwMibStructId,iorMibStruct,iorMibStructSize));
	}
	
	public int updMib(int idwInterfaceNumber,int idwMibStructId,byte[] iorMibStruct, int iorMibStructSize)
	{
		return(mif32UpdMibJni(idwInterfaceNumber, idwMibStructId, iorMibStruct, iorMibStructSize));
	}
	
	public int delMib(int idwInterfaceNumber,int idwMibStructId,byte[] iorMibStruct, int iorMibStructSize)
	{
		return(mif32DelMibJni(idwInterfaceNumber,idwMibStructId,iorMibStruct, iorMibStructSize));
	}
	
	public int getTrace(StringBuffer iMessage)
	{
		return(mif32GetTraceJni(iMessage));
	}
	
	public int setTrace(int iSev, int iSsev, int idwNewTraceLevel)
	{
		return(mif32SetTraceJni(iSev,iSsev,idwNewTraceLevel));
	}
	
	public int getLogMon(byte[] iBStr, int iiLen)
	{
		return(mif32GetLogMonJni(iBStr, iiLen));
	}
	
	// Wird aus dem nativen Teil aufgerufen
	public int StartVirtualAdapter(String tunPath, int hType, int[] hTemp, String str, int[] locAdrArray,
            int[] remAdrArray, boolean freedroidextv) 
	{
		// Returns 1 whatever the service does, unless the call throws.
		service.startVirtualAdapter(tunPath,
				hType,
	    		hTemp,
	    		str,
	    		locAdrArray,
	           remAdrArray,
	           freedroidextv);
		return(1);
	}
	
	// Wird aus dem nativen Teil aufgerufen
	public int StopVirtualAdapter()
	{
		service.stopVirtualAdapter();
		return(1);
	}
	
	// Wird aus dem nativen Teil aufgerufen
	public int ProtectSocket( int iiFileDesc )
	{
		// Maps the service's boolean to 1 or 0 for the native caller.
		if( service.protectSocket(iiFileDesc) == true )
		{
			return(1);
		}
		else
		{
			return(0);
		}
	}
	
    /**
     * Native methods that are implemented by the 'rwsdroid' native library.
     */
	private native int InitJni();
	/**
	 * The JVM binds these native names and signatures to the library's symbols, so renaming one,
	 * or the class or package, breaks linking unless the library registers them itself; the same
	 * holds for the callbacks above that native code looks up.
	 */
	private native void CloseJni();
	private native void CreateNcpDbJni(
    		boolean iDbCert,
    		boolean iClientCfg,
    		boolean iConfMail,
    		int iConfMailTo);
	
	private native void SetWorkingDirJni(String basedir);
	
	private native void CreateReadThreadJni(int iType);
	private native void CloseReadThreadJni();
	
	private native void mif32ConnectJni(int iNumIfc);
	
	private native void mif32DisconnectJni(int idwInterfaceNumber);
	
	private native int mif32GetLogMonJni(byte[] iBStr, int iiLen);
	
	private native int mif32GetMibJni(int idwInterfaceNumber,
            int idwMibStructId, byte[] iorMibStruct, int iorMibStructSize);
	
	private native int mif32UpdMibJni(int idwInterfaceNumber,
            int idwMibStructId, byte[] iorMibStruct, int iorMibStructSize);
	
	private native int mif32DelMibJni(int idwInterfaceNumber,
            int idwMibStructId, byte[] iorMibStruct, int iorMibStructSize);
	
	private native int mif32GetTraceJni(StringBuffer iMessage);
	
	private native int mif32SetTraceJni(int iSev, int iSsev,
            int idwNewTraceLevel);
	
}
