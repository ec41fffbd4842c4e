/*
 * Java wrapper around the ini2phonejni native library, which is loaded when the class initialises.
 * init stores a native handle that every later call passes in, and release frees it and resets it
 * to 0. compareProfiles passes INI data, a password and a result list to the native side.
 * integrate encodes the chosen results into a little-endian tag-length-value buffer, and
 * getConfiguration wraps the native output in a DataBlock. The native side can report log lines
 * through Logfunc to an optional ResultListener.
 */
package de.eldavik.vpn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class ini2phone {
 
 static {
   System.loadLibrary("ini2phonejni");
 }

 public ini2phone() {};
 
 private long nativeHandle = 0;
 private ResultListener logger = null;
 
 public boolean init() 
 {    
   // A zero handle means native initialisation failed, and init then returns false.
   nativeHandle = InitJni();
   return nativeHandle != 0;   
 }
 
 public void release()
 {
   ExitJni(nativeHandle);
   nativeHandle = 0;
 }
 
 public int compareProfiles(
     String                                  password,
     byte[]                                  iniData,
     List<ProfileComparisonResult>           results)
 {
   return CompareProfilesJni(
       nativeHandle, 
       password,
       iniData,
       results);     
 }   
 
 public int integrate(
     List<ProfileComparisonResult> profiles)
 {
   ByteBuffer b = buildBuffer(profiles);
   return IntegrateJni(nativeHandle, b);    
 }

 public DataBlock getConfiguration()
{
  DataBlock result = new DataBlock();
  
  Integer length = 0;  
  // The result's length comes from the returned array. A null array gives length 0 and errorCode
  // 1; otherwise errorCode is 0.
  result.data = GetConfigurationJni(nativeHandle, length);
  result.length = (result.data == null) ? 0 : result.data.length;
  result.errorCode = (result.data == null) ? 1 : 0;
  
  return result;
}
  
  public void setLogger(ResultListener logger)
 {
   this.logger = logger;    
 }

 // log callback for the native library
  public int Logfunc(int code, String msg)
 {
   // Without a listener, the native callback gets 0.
   if (logger != null) {
     return logger.handleCode(code, msg);
   }
   else {
     return 0;
   }    
 }
 
 
 // private JNI functions    
 private native long InitJni();
 private native void ExitJni(long handle);  
 
 private native int 
 CompareProfilesJni(
     long                                    handle,
     String                                  password,
     byte[]                                  iniData,         
     List<ProfileComparisonResult>           results);
 
 private native int
 IntegrateJni(
     long              handle, 
     ByteBuffer        input);

 private native byte[]
 GetConfigurationJni(
     long              handle,
     Integer           length);
  

 // private functions    
 private ByteBuffer buildBuffer(List<ProfileComparisonResult> profiles)
 {
   // A direct buffer sized for the records: 34 bytes of tags, lengths and flags a profile besides
   // its name, XAuth id and password, and the stop code. All fields are little-endian.
   int size = 2;
   // The 34 bytes assume both XAuth fields are present. For example, name "A", id "ab" and
   // password "xyz" give 34 + 1 + 2 + 3 = 40 bytes, and the final stop code brings the total to
   // 42.
   for (ProfileComparisonResult i : profiles) {
     size += 34 + i.name.getBytes().length + ((i.xauthId != null) ? i.xauthId.getBytes().length : 0)
         + ((i.xauthPwd != null) ? i.xauthPwd.getBytes().length : 0);
   }
   ByteBuffer b = ByteBuffer.allocateDirect(size);
   b.order(ByteOrder.LITTLE_ENDIAN);

   for (ProfileComparisonResult i : profiles) {

     // INI OPERATION
     b.putShort((short)1);    

     // data size, result
     int sizeoffset = b.position();
     // Holds the record length, patched once the record's fields are written. The length counts
     // every byte after this short, including the record's own stop code.
     b.putShort((short) 0);

     // put profile name
     b.putShort((short)1);
     // Lengths are byte counts from getBytes in the default charset, cast to short.
     b.putShort((short)i.name.getBytes().length);
     b.put(i.name.getBytes());

     // already exists
     b.putShort((short)2);
     b.putShort((short)4);        
     // Each flag is written as a tag, a length of 4 and a 32-bit 0 or 1.
     b.putInt((i.alreadyExists)?(1):(0));

     // do xauth
     b.putShort((short)10);
     b.putShort((short)4);  
     b.putInt((i.useXauth)?(1):(0));            

     // xauth id
     if (i.xauthId != null) {
       // A null XAuth field is left out entirely. An empty string still writes its tag and a zero
       // length.
       b.putShort((short)11);
       b.putShort((short)i.xauthId.getBytes().length);
       b.put(i.xauthId.getBytes());
     }            

     // xauth pwd        
     if (i.xauthPwd != null) {
       b.putShort((short)12);
       b.putShort((short)i.xauthPwd.getBytes().length);
       b.put(i.xauthPwd.getBytes());  
     }

     // stop operation
     b.putShort((short)65535);

     // update property size    
     b.putShort(sizeoffset, (short)(b.position() - (sizeoffset +2)));        
   }      

   // stop code
   b.putShort((short)65535);

   return b;
 }

 /**
  * One profile entry. buildBuffer encodes name, alreadyExists, useXauth, xauthId and xauthPwd;
  * importProfile and the two FromIni flags are not written.
  */
 public static class ProfileComparisonResult {

   public String name          = "";

   public boolean alreadyExists = false;

   public boolean useXauth      = false;
   public String xauthId        = "";
   public String xauthPwd       = "";

   public boolean importProfile   = false;
   public boolean xauthIdFromIni  = false;
   public boolean xauthPwFromIni  = false;
 }
}
