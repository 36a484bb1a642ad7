/*
 * Encrypts and decrypts strings with RSA using PKCS#1 padding. Each key is read by Java
 * deserialization from an asset file. encrypt splits the string's bytes into chunks, encrypts each
 * chunk separately, joins the results and Base64-encodes them. decrypt Base64-decodes, decrypts in
 * fixed-size blocks and builds a UTF-8 string. Both methods print the stack trace and return null
 * on any failure.
 */
package com.caltario.obj;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

public class RSAEncryptUtil {
	private static String ALGORITHM = "RSA/ECB/PKCS1Padding";
	/**
	 * 117 is 128 minus the 11 bytes of PKCS#1 v1.5 padding, which is the largest plaintext a
	 * 1024-bit key can take in one operation.
	 */
	private static final int MAX_ENCRYPT_BLOCK = 117;
	/**
	 * A 1024-bit key produces exactly 128 bytes of ciphertext per block, so decryption must
	 * consume input in 128-byte steps.
	 */
	private static final int MAX_DECRYPT_BLOCK = 128;
	
	

	/** 
	 * 公钥加密 
	 *  
	 * @param context 上下文
	 * @param source 待加密的内容
	 * @param publickey_path 公钥在assets文件夹下的路径
	 * @return 
	 */ 
		@SuppressWarnings("resource")
		public static String encrypt(Context context,String source,String publickey_path) {  
			 String data_deal = null;
			    try {  
			    	AssetManager asset = context.getAssets();      
			    	InputStream inputStream = null;  
			    	ObjectInputStream objectInputStream = null;  

					inputStream = asset.open(publickey_path);
					Key publicKey;
					try {
						objectInputStream = new ObjectInputStream(inputStream);  
						
				        // The asset must hold a serialized object that implements Key; any other
				        // content fails the cast and ends in the null return.
				        publicKey = (Key) objectInputStream.readObject(); 
				        objectInputStream.close(); 
					} finally {
						inputStream.close();
					}
			        
			        // Uses the platform default charset, while decrypt decodes UTF-8, so the round
			        // trip only matches when those agree.
			        byte[] data_byte = source.getBytes(); 
			        Cipher cipher = Cipher.getInstance(ALGORITHM);  
			        cipher.init(Cipher.ENCRYPT_MODE, publicKey);  
			        
			        int inputLen = data_byte.length;  
			        ByteArrayOutputStream out = new ByteArrayOutputStream();  
			        int offSet = 0;  
			        byte[] cache;  
			        int i = 0;  
			        // 对数据分段加密  
			        while (inputLen - offSet > 0) {  
			            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {  
			                cache = cipher.doFinal(data_byte, offSet, MAX_ENCRYPT_BLOCK);  
			            } else {  
			                // The last chunk takes whatever is left, which is at most 117 bytes.
			                cache = cipher.doFinal(data_byte, offSet, inputLen - offSet);  
			            }  
			            out.write(cache, 0, cache.length);  
			            i++;  
			            // The offset is recomputed from the chunk count; for example, 300 bytes
			            // encrypt as 117, 117 and 66, giving 3 × 128 = 384 output bytes.
			            offSet = i * MAX_ENCRYPT_BLOCK;  
			        }  
			        byte[] encryptedData = out.toByteArray();  
			        out.close();  
			       // Ciphertext length is always a multiple of 128, which is what decrypt relies
			       // on.
			       data_deal = Base64Util.encode(encryptedData);
			    } catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
			    catch (Exception e) {  
			        e.printStackTrace();  
			    }  
			    // The result stays null when any step above throws.
			    return data_deal;
		}  

	/** 
	 * 私钥解密 
	 * @param context 上下文
	 * @param enStr 待解密的内容
	 * @param privatekey_path 私钥在assets文件夹下的路径
	 * @return 
	 */
	@SuppressWarnings("resource")
	public static String decrypt(Context context,String enStr,String privatekey_path) {  
		String data_deal = null;
		try {  
			AssetManager asset = context.getAssets();      
			InputStream inputStream = null;  
			ObjectInputStream objectInputStream = null;  

			inputStream = asset.open(privatekey_path);
			Key privateKey;
			try {
				objectInputStream = new ObjectInputStream(inputStream);  


				privateKey = (Key) objectInputStream.readObject(); 
				objectInputStream.close(); 
			} finally {
				inputStream.close();
			}

			Cipher cipher = Cipher.getInstance(ALGORITHM);  
			cipher.init(Cipher.DECRYPT_MODE, privateKey); 
			// The decoded length must be a multiple of 128, otherwise the final short block fails
			// to decrypt and the method returns null.
			byte[] data_byte = Base64Util.decode(enStr);

			int inputLen = data_byte.length;  
			ByteArrayOutputStream out = new ByteArrayOutputStream();  
			int offSet = 0;  
			byte[] cache;  
			int i = 0;  
			// 对数据分段解密  
			while (inputLen - offSet > 0) {  
				if (inputLen - offSet > MAX_DECRYPT_BLOCK) {  
					cache = cipher.doFinal(data_byte, offSet, MAX_DECRYPT_BLOCK);  
				} else {  
					cache = cipher.doFinal(data_byte, offSet, inputLen - offSet);  
				}  
				out.write(cache, 0, cache.length);  
				i++;  
				// For example, 384 input bytes are read as three 128-byte blocks, each restoring
				// its own plaintext chunk.
				offSet = i * MAX_DECRYPT_BLOCK;  
			}  
			byte[] encryptedData = out.toByteArray();  
			out.close();  
			data_deal = new String(encryptedData,"UTF-8");
		}    	 
		catch (Exception e) {  
			e.printStackTrace();  
		}  
		return data_deal;
	} 
}
