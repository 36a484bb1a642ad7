/*
 * Collects a snapshot of the device's build constants and telephony identifiers into one bean
 * through the static factory deviceInfo, which fills every field through its setter.
 * FaultCollectUtil serializes the result with JsonUtil and sends it as the deviceinfo part of each
 * fault report. Apart from the factory, the class has only getters and setters that store and
 * return values unchanged.
 */
package cn.net.fendario.xrbridge.faultrecord;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfoEntity{
	private String model;
	private String sdkversion;
	private String sdkrelease;
	private String codename;
	private String brand;
	private String cpu_api;
	private String device;
	private String display;
	private String manufacturer;
	private String product;
	private String time;
	private String user;
	private String imei;
	private String softwareversion;
	private String subscriberid;
	
	/**
	 * Silences the warnings for the deprecated Build.VERSION.SDK, Build.CPU_ABI and getDeviceId
	 * used below.
	 */
	@SuppressWarnings("deprecation")
	public static DeviceInfoEntity deviceInfo(Context context) {
		// The Context is needed only for this lookup. The telephony calls below can throw
		// SecurityException when the app lacks phone-state permission, and nothing here catches
		// it, so it reaches the caller.
		TelephonyManager pm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        DeviceInfoEntity di = new DeviceInfoEntity();
    	di.setModel(android.os.Build.MODEL);
        di.setSdkversion(android.os.Build.VERSION.SDK);
        di.setSdkrelease(android.os.Build.VERSION.RELEASE);
        di.setCodename(android.os.Build.VERSION.CODENAME);
        di.setBrand(android.os.Build.BRAND);
        di.setCpu_abi(android.os.Build.CPU_ABI);
        di.setDevice(android.os.Build.DEVICE);
        di.setDisplay(android.os.Build.DISPLAY);
        di.setManufacturer(android.os.Build.MANUFACTURER);
        di.setProduct(android.os.Build.PRODUCT);
        // Concatenation turns the long Build.TIME, in milliseconds, into its decimal text, e.g.
        // 1500000000000 becomes "1500000000000".
        di.setTime(android.os.Build.TIME+"");
        di.setUser(android.os.Build.USER);
        
        
        // These three values come from the telephony service and can be null, for example when no
        // SIM is present.
        di.setImei(pm.getDeviceId());
        di.setSoftwareversion(pm.getDeviceSoftwareVersion());
        di.setSubscriberid(pm.getSubscriberId());
		
		return di;
	}
	
	
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getSdkversion() {
		return sdkversion;
	}
	public void setSdkversion(String sdk_version) {
		this.sdkversion = sdk_version;
	}
	public String getSdkrelease() {
		return sdkrelease;
	}
	public void setSdkrelease(String sdk_release) {
		this.sdkrelease = sdk_release;
	}
	public String getCodename() {
		return codename;
	}
	public void setCodename(String codename) {
		this.codename = codename;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getCpu_api() {
		return cpu_api;
	}
	/**
	 * Stores into cpu_api, the field that getCpu_api returns, so these two accessors pair up
	 * although their suffixes differ.
	 */
	public void setCpu_abi(String cpu_api) {
		this.cpu_api = cpu_api;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}


	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}


	public String getSoftwareversion() {
		return softwareversion;
	}
	public void setSoftwareversion(String software_version) {
		this.softwareversion = software_version;
	}


	public String getSubscriberid() {
		return subscriberid;
	}
	public void setSubscriberid(String subscriber_id) {
		this.subscriberid = subscriber_id;
	}
	
}
