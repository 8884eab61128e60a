package pelvatia.kdc.sdk;

/**
 * Class used to store POS results from function calls.
 */
public class KPOSResult {
	int _retCode;

	String _serialNumber; 
	String _loaderVersion;
	String _firmwareVersion;
	String _applicationVersion;
	String _stringVersion;
	
	String _bluetoothVersion;
	Short _barcodeType;
	Short _msrCapability;
	Short _batteryStatus;
	
	KPOSEMVTagList _emvTagList;
	short _cardTarget;
	
	short _keyToneVolume;
	short _beepVolume;
	short _beepSoundFlag;
	short _beepPowerOn;
	short _beepBarcodeScan;
	short _beepConnection;
	
	/**
	 * Only these two fields are set explicitly. The rest keep Java defaults: null references and 0
	 * for shorts.
	 */
	public KPOSResult()
	{
		_retCode = 0;
		_emvTagList = null;
	}
	
	void SetResultCode(int retCode)
	{
		_retCode = retCode;
	}
	
	/**
	 * Reads the two bytes at pos and pos+1, so data must hold at least pos + 2 bytes.
	 */
	void SetResultCode(byte[] data, int pos)
	{
		byte[] retCodeBytes = new byte[2];
		retCodeBytes[0] = data[pos];
		retCodeBytes[1] = data[pos+1];
		_retCode = KDCConverter.ToInt(retCodeBytes);
	}
	
	/**
	 * Decodes with the platform default charset, as do the other version setters.
	 */
	void SetSerialNumber(byte[]data)
	{
		_serialNumber = new String(data);
	}
	
	void SetLoaderVersion(byte[]data)
	{
		_loaderVersion = new String(data);
	}
	
	void SetFirmwareVersion(byte[]data)
	{
		_firmwareVersion = new String(data);
	}
	
	void SetApplicationVersion(byte[]data)
	{
		_applicationVersion = new String(data);
	}
	
	void SetStringVersion(byte[]data)
	{
		_stringVersion = new String(data);
	}
	
	void SetBluetoothVersion(byte[]data)
	{
		_bluetoothVersion = new String(data);
	}
	
	void SetBarcodeType(short data)
	{
		_barcodeType = data;
	}
	
	void SetMSRCapability(short data)
	{
		_msrCapability = data;
	}
	
	void SetBatteryStatus(short data)
	{
		_batteryStatus = data;
	}
	
	/**
	 * Stores the reference, so later changes to emvTagList show through GetEMVTagList.
	 */
	void SetTLVs(KPOSEMVTagList emvTagList)
	{
		_emvTagList = emvTagList;
	}
	
	/**
	 * Left at 0 when no call sets it.
	 */
	void SetCardTarget(short target)
	{
		_cardTarget = target;
	}
	/**
	 * Get result integer set during function call. 
	 * 
	 * @return result integer set during function call
	 */
	public int GetResultCode() { return _retCode; }
	
	/**
	 * Get serial number set during function call. 
     * 
     * @return serial number set during function call
     */
	public String GetSerialNumber() { return _serialNumber; }

	/**
     * Get bootloader version set during function call. 
     * 
     * @return bootloader version set during function call
     */
	public String GetLoaderVersion() { return _loaderVersion; } 
		
	/**
	 * Get firmware version set during function call. 
     * 
     * @return firmware version set during function call
     */	
	public String GetFirmwareVersion() { return _firmwareVersion; }
	
	/**
     * Get application version set during function call. 
     * 
     * @return application version set during function call
     */
	public String GetApplicationVersion() { return _applicationVersion; }
	
	/**
     * Get string version set during function call. 
     * 
     * @return string version set during function call
     */
	public String GetStringVersion() { return _stringVersion; }
	
	/**
     * Get Bluetooth version set during function call. 
     * 
     * @return Bluetooth version set during function call
     */
	public String GetBluetoothVersion() { return _bluetoothVersion; } 
	
	/**
     * Get barcode type set during function call. 
     * 
     * @return barcode type set during function call
     */
	public short GetBarcodeType() { return _barcodeType != null ? _barcodeType : (short) 0; } 
	
	/**
     * Get MSR capability set during function call.
     * 
     * @return MSR capability set during function call
     */
	public short GetMSRCapability() { return _msrCapability != null ? _msrCapability : (short) 0; }
	
	/**
     * Get battery status set during function call.
     * 
     * @return battery status set during function call 
     */
	public short GetBatteryStatus() { return _batteryStatus != null ? _batteryStatus : (short) 0; }
	
	/**
     * Get EMV Tag List set during function call. 
     * 
     * @return EMV Tag List set during function call
     */
	public KPOSEMVTagList GetEMVTagList() { return _emvTagList; }
	
	/**
     * Get card target used during function call.
     * 
     * @return card target used during function call 
     */
	public short GetCardTarget() { return _cardTarget; }
	
	/**
	 * Stored as given, with no range check.
	 */
	void SetKeytoneVolume(short keytoneVolume)
	{
		_keyToneVolume = keytoneVolume;
	}
	
	void SetBeepVolume(short beepVolume)
	{
		_beepVolume = beepVolume;
	}
	
	/**
	 * The matching getters treat only 1 as true; any other value, such as 2, reads as false.
	 */
	void SetBeepSoundFlag(short beepFlag)
	{
		_beepSoundFlag = beepFlag;
	}
	
	/**
	 * Same rule as the sound flag: only 1 enables the beep.
	 */
	void SetBeepOnPowerOnEvent(short beepPowerOn)
	{
		_beepPowerOn = beepPowerOn;
	}
	
	void SetBeepOnBarcodeScanEvent(short beepBarcodeScan)
	{
		_beepBarcodeScan = beepBarcodeScan;
	}
	
	void SetBeepOnConnectionEvent(short beepConnection)
	{
		_beepConnection = beepConnection;
	}
	
	/**
	 * Get keytone volume set during function call. 
	 * 
	 * @return keytone volume set during function call
	 */
	public short GetKeyToneVolume() { return _keyToneVolume; } 
	
	/**
	 * Get beep volume set during function call. 
	 * 
	 * @return beep volume set during function call
	 */
	public short GetBeepVolume() { return _beepVolume; }
	
	/**
	 * Check if a beep to be played on successful scan is allowed. 
	 * 
	 * @return beep on successful scan is allowed if true
	 */
	public boolean GetBeepSoundFlag() { return (_beepSoundFlag == 1); } 
	
	/**
	 * Check if a beep to be played on power on event is allowed. 
     * 
     * @return beep on power on event is allowed if true
     */
	public boolean IsBeepOnPowerOnEvent() { return (_beepPowerOn == 1); }
	
	/**
	 * Check if a beep to be played on barcode scan event is allowed. 
     * 
     * @return beep on barcode scan event is allowed if true
     */
	public boolean IsBeepOnBarcodeScanEvent() { return (_beepBarcodeScan == 1); }  

	/**
	 * Check if a beep to be played on connection event is allowed.
     * 
     * @return beep on connection event is allowed if true
     */
	public boolean IsBeepOnConnectionEvent() { return (_beepConnection == 1); } 
}
