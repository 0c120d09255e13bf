/*
 * Helpers that encrypt strings with RSA and return the result as Base64 text. getSignByPublicKey
 * encrypts a message with the embedded RSA_PUBLIC key, and testSign2 encrypts one with a key
 * passed in by the caller. testSign runs a fixed sequence of encryptions and decryptions on
 * built-in strings.
 */
package com.fenronor.utils.data;

public class RsaUtils {
    
    /**
     * Public, static and not final, so any caller can replace the key used by both
     * getSignByPublicKey and testSign.
     */
    public static String RSA_PUBLIC  = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDR8fTb22JCq28sOq2E08/9x7yUF0r2ZmdcGSNmgxEvgFe0IaDWuhI5/D7ISHUR451ffpsSOaTwB35OSGThH5iCEjL/egMF98JzjTEpq0nwnn8YKp9vWXHD1XPmxrHcD+b5gRMz+pD0vfbPMFA5zzKmoXBgBzIeNcN2T5ekznh+MQIDAQAB";
    
    /** 
     * 用给定私钥加密并返回 Base64 结果
     * @param orgPassWord 
     * @param miyue 
     * @throws Exception  
     */  
    public static String testSign2(String orgPassWord, String miyue) throws Exception {  

        System.err.println("私钥加密——公钥解密");  
        // The key comes from miyue rather than a constant, so the caller must hold the private
        // key.
        // getBytes uses the platform default charset, so non-ASCII input may give different bytes
        // on different devices.
        byte[] data = orgPassWord.getBytes();  
        byte[] encodedData = RSA.encryptByPrivateKey(data, miyue);  
        // The encrypted bytes are returned as Base64 text.
        return Base64.encode(encodedData);
    }  
    
    public static String getSignByPublicKey(String orgMsg) throws Exception {
        // Null or empty input returns null without encrypting anything.
        if(orgMsg != null && orgMsg.length() > 0){
            byte[] encodedData = RSA.encryptByPublicKey(orgMsg.getBytes(), RSA_PUBLIC);
            return Base64.encode(encodedData);
        }
        return null;
    }
    
    
    

    public static String testSign(String orgPassWord, String miyue) throws Exception {  

        System.err.println("私钥加密——公钥解密");  
        // Works on built-in strings rather than on its arguments.
        String source = "111111";  
        byte[] data = source.getBytes();  
        String pks_iqb_new = "YOUR_RSA_PRIVATE_KEY";  
        
        
        byte[] encodedData = RSA.encryptByPrivateKey(data, pks_iqb_new);  
        String encodedStr = Base64.encode(encodedData);  
        // The Base64 text of the first encryption is passed to RsaNew.decryptByPublic, and it is
        // also the value this method returns.
        RsaNew.decryptByPublic(encodedStr);    
        
        
        String userName = "abc~!@#$%^&*()_+1234567890";  
        byte[] data2 = userName.getBytes();  
        byte[] encodedData2 = RSA.encryptByPrivateKey(data2, pks_iqb_new);  
        String encodedStr2 = Base64.encode(encodedData2);  
        RsaNew.decryptByPublic(encodedStr2); 
        
        // The following steps encrypt "111111" with RSA_PUBLIC and then decrypt it twice with
        // pks_iqb_new, once from the raw bytes and once from the decoded Base64 text.
        byte[] publicEncrypted = RSA.encryptByPublicKey("111111".getBytes(), RSA_PUBLIC);  
        String encodedStr3 = Base64.encode(publicEncrypted); 
        
        byte[] privateDecrypted = RSA.decryptByPrivateKey(publicEncrypted, pks_iqb_new);  
        String decodedStr = Base64.encode(privateDecrypted);  

        byte[] decodedBytes = Base64.decode(encodedStr3); 
        byte[] publicDecrypted = RSA.decryptByPrivateKey(decodedBytes, pks_iqb_new);  
        String decodedStr1 = new String(publicDecrypted);  
        
        return encodedStr;
    }
}
