/*
 * Holds a secret key and an encrypted string together as a plain mutable pair, with no logic
 * linking them.
 */
package com.caltario.obj;

import javax.crypto.SecretKey;

public class AESEntity {

	private  SecretKey key;

	private  String encryptedText;

	public String getEncryptedText() {
		return encryptedText;
	}

	public void setEncryptedText(String encryptedText) {
		this.encryptedText = encryptedText;
	}

	public  SecretKey getKey() {
		return key;
	}

	public void setKey(SecretKey key) {
		this.key = key;
	} 
	
	
}
