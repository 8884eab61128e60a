package pelvatia.kdc.sdk;

/**
 * Class used to store POS events.
 */
public class KPOSData extends KDCData{
	short _commandCode;
	short _eventCode;
	byte[] _eventData;
	byte[] _pinblockData;
	byte[] _ksnData;
	byte[] _track1Data;
	byte[] _track2Data;
	byte[] _track3Data;
	String _panData;
	boolean _isTransactionState;
	
	short _nfcType;
	byte[] _barcodeData;
	
	byte[] _encryptedTrack1Data;
	byte[] _encryptedTrack2Data;
	byte[] _encryptedTrack3Data;
	short _unencryptedTrack1Length;
	short _unencryptedTrack2Length;
	short _unencryptedTrack3Length;
	short _encryptedTrack1Length;
	short _encryptedTrack2Length;
	short _encryptedTrack3Length;
	short _encryptionFlag;
	byte[] _valueEntered;
	
	boolean _isAutoAppSelection;
	short _numberOfAIDs;
	KPOSEMVApplication[] _emvApps;
	KPOSEMVTagList _tagList;
	short _emvResultCode;

	
	/**
	 * Frame layout is a 6-byte header and then 8 frame bytes. The command code sits at offset 8
	 * and the event code at offset 10. The payload starts at offset 12, and 2 frame bytes after it
	 * are not copied. Messages under 14 bytes keep both codes at 0 and never assign _rawData.
	 */
	KPOSData(byte[] data, int lengthOfMessage)
	{
		_commandCode = 0;
		_eventCode = 0;
		_eventData = null;
		_pinblockData = null;
		_ksnData = null;
		_track1Data = null;
		_track2Data = null;
		_track3Data = null;
		_panData = null;
		_isTransactionState = false;
		_barcodeData = null;
		_encryptedTrack1Data = null;
		_encryptedTrack2Data = null;
		_encryptedTrack3Data = null;
		_unencryptedTrack1Length = 0;
		_unencryptedTrack2Length = 0;
		_unencryptedTrack3Length = 0;
		_encryptedTrack1Length = 0;
		_encryptedTrack2Length = 0;
		_encryptedTrack3Length = 0;
		_encryptionFlag = 0;
		_valueEntered = null;
		
		_isAutoAppSelection = false;
		_numberOfAIDs = 0;
		_tagList = null;
		_emvResultCode = 0;

		if(lengthOfMessage >= 6 + 8)	//6 header and 8 frame
		{	
			byte[] tmpBytes = new byte[2];
			System.arraycopy(data, 6 + 2, tmpBytes, 0, 2);  //Command code        
			_commandCode = KDCConverter.ToShort(tmpBytes);  
			System.arraycopy(data, 6 + 4, tmpBytes, 0, 2);  //Event code
			_eventCode = KDCConverter.ToShort(tmpBytes); 
			
			//Event codes 0x101 and 0x102 are shared, so remap them by command code
			if(_eventCode == 0x101)
			{
				// Any other command code leaves 0x101/0x102 unchanged, so these cases still reach
				// ParseData under their original codes.
				if(_commandCode == 0x5003) _eventCode = 0x201;
				else if(_commandCode == 0x5005) _eventCode = 0x301;
			}
			else if(_eventCode == 0x102)
			{
				if(_commandCode == 0x5003) _eventCode = 0x202;
				else if(_commandCode == 0x5005) _eventCode = 0x302;
			}
			
			// Example: lengthOfMessage 20 gives dataLen 20 - 8 - 6 = 6, copying data[12..17]. A
			// 14-byte message has an empty payload and leaves _rawData unassigned.
			int dataLen = lengthOfMessage - 8 - 6;
			if(dataLen > 0)
			{
				_rawData = new byte[dataLen];
				System.arraycopy(data, 6 + 6, _rawData, 0, dataLen);
			}
		}
	}
	
	/**
	 * Decodes _rawData according to _eventCode. Returns false for unknown codes or a payload too
	 * short for the fixed part. An optional field whose length check fails is left null and the
	 * result is still true. Fields set before a false return, including _dataType, stay set.
	 */
	boolean ParseData()
	{
		int pos = 0;
		byte[] len = new byte[2];
		short tlvsTotalLength = 0;
		switch(_eventCode)
		{
			//Events without data to parse
			case 0x101:
			// These codes, including the remapped 0x2xx/0x3xx ones, carry no payload, and _rawData
			// is ignored.
			case 0x102:
			case 0x106:
			case 0x108:
			case 0x201:
			case 0x202:
			case 0x301:
			case 0x302:
			break;
			case 0x103: //MSR track data
			{
				_dataType = KDCConstants.DataType.MSR;
				if(_rawData == null || _rawData.length < 3)
					return false;
				
				// Tracks use fixed slots. Track 1 is at offset 3 (up to 79 bytes in an 80-byte
				// slot). Track 2 is at 3 + 80 = 83 (up to 40 bytes in a 48-byte slot). Track 3 is
				// at 83 + 48 = 131 (up to 107 bytes). Lengths are signed bytes, so 0 or anything
				// above 0x7F skips the track.
				int track1Length = _rawData[0];
				int track2Length = _rawData[1];
				int track3Length = _rawData[2];
				if(track1Length > 0 && track1Length <= 79 && track1Length <= _rawData.length - 3)
				{
					_track1Data = new byte[track1Length];
					System.arraycopy(_rawData, 3, _track1Data, 0, track1Length);
				}
				if(track2Length > 0 && track2Length <= 40 && track2Length <= _rawData.length - 83)
				{
					_track2Data = new byte[track2Length];
					System.arraycopy(_rawData, 83, _track2Data, 0, track2Length);
					// The PAN comes only from track 2, so it stays null when track 2 is absent.
					ExtractPAN();
				}
				if(track3Length > 0 && track3Length <= 107 && track3Length <= _rawData.length - 131)
				{
					_track3Data = new byte[track3Length];
					System.arraycopy(_rawData, 131, _track3Data, 0, track3Length);
				}
			}
			break;
			case 0x104: //EMV application list
				_dataType = KDCConstants.DataType.POS_EMV;
				if(_rawData == null || _rawData.length < 2)
					return false;
				
				// Layout: byte 0 is the auto-select flag (only 0x01 means true) and byte 1 is the
				// entry count. Each entry then has index, priority, name length and name bytes.
				_isAutoAppSelection = (_rawData[pos++] == 0x01);
				_numberOfAIDs = _rawData[pos++];
				if(_numberOfAIDs > 0)
				{
					_emvApps = new KPOSEMVApplication[_numberOfAIDs];
					for(int i = 0; i < _numberOfAIDs; i++)
					{
						// Each entry needs its 3 fixed bytes. On a false return, _emvApps keeps
						// null entries from i onward.
						if(_rawData.length - pos < 3)
							return false;
						_emvApps[i] = new KPOSEMVApplication();
						_emvApps[i].SetIndex(_rawData[pos++]);
						_emvApps[i].SetPriority(_rawData[pos++]);
						short nameLength = _rawData[pos++];
						// A zero-length name leaves that entry's name unset.
						if(nameLength > 0)
						{
							if(nameLength > _rawData.length - pos)
								return false;
							byte[] name = new byte[nameLength];
							System.arraycopy(_rawData, pos, name, 0, nameLength);
						
							_emvApps[i].SetName(name);
							pos += nameLength;
						}
					}
				}
			break;
			case 0x107: //PIN block
			{
				_dataType = KDCConstants.DataType.POS_PINBLOCK;
				if(_rawData == null || _rawData.length < 17)
					return false;
				
				//PIN BLOCK
				final int pinblockLength = 16;
				// Layout: a 16-byte PIN block at 0, the KSN length at 16 and the KSN from 17. 17
				// bytes is the minimum, with an empty KSN.
				_pinblockData = new byte[pinblockLength];
				System.arraycopy(_rawData, pos, _pinblockData, 0, pinblockLength);
				pos += pinblockLength;
				
				//Key Serial Number
				short ksnLength = _rawData[pos++];
				// A KSN that doesn't fit is skipped rather than failing the parse.
				if(ksnLength > 0 && ksnLength <= _rawData.length - pos)
				{
					_ksnData = new byte[ksnLength];
					System.arraycopy(_rawData, pos, _ksnData, 0, ksnLength);
				}
			}
			break;
			case 0x10B: //Barcode data
				_dataType = KDCConstants.DataType.BARCODE;
				if(_rawData == null || _rawData.length < 4)
				{
					return false;
				}
				
				//Skip the two leading bytes before the length
				pos += 2;
				
				// Bytes 2-3 hold the barcode length and the data starts at 4. A length of 0, or
				// one past the end, leaves _barcodeData null.
				len[0] = _rawData[pos++];
				len[1] = _rawData[pos++];
				int barcodeLength = KDCConverter.ToInt(len);
				if(barcodeLength > 0 && barcodeLength <= (_rawData.length - 4))
				{
					_barcodeData = new byte[barcodeLength];
					System.arraycopy(_rawData, pos, _barcodeData, 0, barcodeLength);
				}			
				
				break;
			case 0x10C: //NFC data
				_dataType = KDCConstants.DataType.NFC;
				
				if(_rawData == null || _rawData.length < 16)
				{
					return false;
				}
					
				// Layout: byte 0 is the type and byte 1 the UID length. The UID sits in a 12-byte
				// area at 2..13, the data length at 14..15 and the data from 16.
				_nfcType = _rawData[0];
					
				int nfcUIDLength = _rawData[1];
				if(nfcUIDLength > 0 && nfcUIDLength <= 12)
				{
					byte[] temp = new byte[nfcUIDLength];
					System.arraycopy(_rawData, 2, temp, 0, nfcUIDLength);
					_nfcUID = KDCConverter.ToHexString(temp);
					// Reverse works in place on temp, so the forward hex string has to be taken
					// first.
					KDCConverter.Reverse(temp);
					_nfcUIDReversed = KDCConverter.ToHexString(temp);
				}
					
				//Data length sits at a fixed offset after the UID area
				len[0] = _rawData[14];
				len[1] = _rawData[15];
				int nfcDataLength = KDCConverter.ToInt(len);
				if(nfcDataLength > 0 && nfcDataLength <= (_rawData.length - 16))
				{
					_nfcRawData = new byte[nfcDataLength];
					System.arraycopy(_rawData, 16, _nfcRawData, 0, nfcDataLength);
					_nfcData = KDCConverter.ToHexString(_nfcRawData);
				}
				break;
			case 0x10E: //Value entered
				if(_rawData == null || _rawData.length < 1)
				{
					return false;
				}
				
				// Byte 0 is the length and the value starts at 1. A length above 0x7F reads
				// negative and leaves _valueEntered null.
				int dataLength = _rawData[pos++];
				if(dataLength > 0 && dataLength <= 255 && dataLength <= _rawData.length - pos)
				{
					_valueEntered = new byte[dataLength];
					System.arraycopy(_rawData, pos, _valueEntered, 0, dataLength);
				}
			break;
			case 0x111:
				// 0x111 ends and 0x112 starts the transaction state. Other events leave the flag
				// as the constructor set it (false).
				_isTransactionState = false;
			break;
			case 0x112:
				_isTransactionState = true;
			break;
			case 0x114: //EMV transaction data
			{
				_dataType = KDCConstants.DataType.POS_EMV;
				// Minimum 19 = 16 PIN block + 1 KSN length + 2 TLV length, with an empty KSN and
				// no TLVs.
				if(_rawData == null || _rawData.length < 19)
				{
					return false;
				}
				
				//PIN BLOCK
				final int pinblockLength = 16;
				_pinblockData = new byte[pinblockLength];
				System.arraycopy(_rawData, pos, _pinblockData, 0, pinblockLength);
				pos += pinblockLength;
				
				//Key Serial Number
				short ksnLength = _rawData[pos++];
				
				if(ksnLength > 0)
				{
					// Keeps room for the 2 TLV length bytes that follow the KSN.
					if(ksnLength > _rawData.length - pos - 2)
						return false;
					_ksnData = new byte[ksnLength];
					System.arraycopy(_rawData, pos, _ksnData, 0, ksnLength);
					pos += ksnLength;
				}	
				
				//TLVs
				len[0] = _rawData[pos++];
				len[1] = _rawData[pos++];
				tlvsTotalLength = KDCConverter.ToShort(len);
				// A negative or oversized length rejects the whole event.
				if(tlvsTotalLength < 0 || tlvsTotalLength > _rawData.length - pos)
				{
					return false;
				}
				
				byte[] tlvs = new byte[tlvsTotalLength];
				System.arraycopy(_rawData, pos, tlvs, 0, tlvsTotalLength);
				
				// A zero length yields a tag list with length 0 and null TLVs.
				_tagList = new KPOSEMVTagList(tlvs, tlvsTotalLength);
			}
			break;
			case 0x115: //EMV result code
				_dataType = KDCConstants.DataType.POS_EMV;
				if(_rawData == null || _rawData.length < 1)
				{
					return false;
				}
				
				// Read as a signed byte, so result codes above 0x7F come out negative.
				_emvResultCode = _rawData[0];
			break;
			case 0x116: //Encrypted MSR track data
			{
				_dataType = KDCConstants.DataType.MSR;
				if(_rawData == null || _rawData.length < 5)
				{
					return false;
				}
				
				// Header bytes are the flag, the three plain track lengths and the KSN length.
				_encryptionFlag = _rawData[0];
				_unencryptedTrack1Length = _rawData[1];
				_unencryptedTrack2Length = _rawData[2];
				_unencryptedTrack3Length = _rawData[3];
				short ksnLength = _rawData[4];
				// A flag of 1 selects 8-byte blocks and any other value selects 16.
				short blockSize = (short)(_encryptionFlag == 1 ? 8 : 16);
				// Slots: track 1 at 5 (80 bytes, to 85), track 2 at 85 (48 bytes, to 133), track 3
				// at 133 (112 bytes, to 245), KSN at 245.
				if(_unencryptedTrack1Length > 0 && _unencryptedTrack1Length <= 79)
				{
					_encryptedTrack1Length = KDCUtils.calculateEncryptionDataSize(_unencryptedTrack1Length, blockSize);
					// The encrypted size is derived from the plain length and block size. If it
					// doesn't fit, the whole event fails, unlike event 0x103, which skips the
					// track.
					if(_encryptedTrack1Length < 0 || _encryptedTrack1Length > _rawData.length - 5)
						return false;
					_encryptedTrack1Data = new byte[_encryptedTrack1Length];
					System.arraycopy(_rawData, 5, _encryptedTrack1Data, 0, _encryptedTrack1Length);
				}
				if(_unencryptedTrack2Length > 0 && _unencryptedTrack2Length <= 40)
				{
					_encryptedTrack2Length = KDCUtils.calculateEncryptionDataSize(_unencryptedTrack2Length, blockSize);
					if(_encryptedTrack2Length < 0 || _encryptedTrack2Length > _rawData.length - 85)
						return false;
					_encryptedTrack2Data = new byte[_encryptedTrack2Length];
					System.arraycopy(_rawData, 85, _encryptedTrack2Data, 0, _encryptedTrack2Length);
					ExtractPAN();
				}
				if(_unencryptedTrack3Length > 0 && _unencryptedTrack3Length <= 107)
				{
					_encryptedTrack3Length = KDCUtils.calculateEncryptionDataSize(_unencryptedTrack3Length, blockSize);
					if(_encryptedTrack3Length < 0 || _encryptedTrack3Length > _rawData.length - 133)
						return false;
					_encryptedTrack3Data = new byte[_encryptedTrack3Length];
					System.arraycopy(_rawData, 133, _encryptedTrack3Data, 0, _encryptedTrack3Length);
				}
				// The KSN is optional here; a bad length skips it instead of failing.
				if(ksnLength > 0 && ksnLength <= _rawData.length - 245)
				{
					_ksnData = new byte[ksnLength];
					System.arraycopy(_rawData, 245, _ksnData, 0, ksnLength);
				}
			}
			break;
			default:
				return false;
		}
		return true;
	}
	
	/**
	 * The PAN is the text between the first ';' and the first '=' of track 2, e.g. ";1234=99"
	 * gives "1234". It becomes null when track 2 or either sentinel is missing, overwriting any
	 * earlier value.
	 */
	void ExtractPAN()
	{
		String result = null;
		String track2 = GetTrack2();
		if(track2 != null)
		{
			int iSS = track2.indexOf(";");
			int iES = track2.indexOf("=");
			if(iSS != -1 && iES != -1)
			{
				result = track2.substring(iSS+1, iES);
			}
		}
		_panData = result;
	}
	
	/**
	 * Get PIN block.
	 * 
	 * @return PIN block string if present; otherwise, null 
	 */
	public String GetPinBlock()
	{
		// Bytes are decoded with the platform default charset, as in the other String getters.
		return (_pinblockData != null) ? new String(_pinblockData) : null;
	}
	
	/**
	 * Get PIN block bytes.
	 * 
	 * @return PIN block bytes if present; otherwise, null 
	 */
	public byte[] GetPinBlockBytes()
	{
		// Returns the internal array, so caller changes alter this object.
		return _pinblockData;
	}
	
	/**
	 * Get key serial number.
	 * 
	 * @return key serial number
	 */
	public String GetKSN()
	{
		return (_ksnData != null) ? new String(_ksnData) : null;
	}
	
	/**
     * Get barcode bytes.
     * 
     * @return barcode bytes
     */
	public byte[] GetBarcodeBytes()
	{
		return _barcodeData;
	}

	/**
	 * Get un-encrypted Track 1 data.
	 * 
	 * @return un-encrypted track 1 data or null if track 1 is not present
	 */
	public String GetTrack1()
	{
		return (_track1Data != null) ? new String(_track1Data) : null;
	}
	
	/**
     * Get un-encrypted Track 2 data.
     * 
     * @return un-encrypted track 2 data or null if track 2 is not present
     */
	public String GetTrack2()
	{
		return (_track2Data != null) ? new String(_track2Data) : null;
	}
	
	/**
     * Get un-encrypted Track 3 data.
     * 
     * @return un-encrypted track 3 data or null if track 3 is not present
     */
	public String GetTrack3()
	{
		return (_track3Data != null) ? new String(_track3Data) : null;
	}
	

	/**
     * Get encryption flag for encrypted MSR.
     * 
     * @return encryption flag expressed in terms of block size - 1 implies 8 byte size, otherwise 16 byte size
     */
	public short GetEncryptionFlag()
	{
		return _encryptionFlag;
	}
	
	/**
     * Get un-encrypted Track 1 data length for encrypted MSR.
     * 
     * @return un-encrypted track 1 data length
     */
	public short GetUnencryptedTrack1Length()
	{
		return _unencryptedTrack1Length;
	}

	/**
     * Get un-encrypted Track 2 data length for encrypted MSR.
     * 
     * @return un-encrypted track 2 data length
     */
	public short GetUnencryptedTrack2Length()
	{
		return _unencryptedTrack2Length;
	}
	
	/**
     * Get un-encrypted Track 3 data length for encrypted MSR.
     * 
     * @return un-encrypted track 3 data length
     */
	public short GetUnencryptedTrack3Length()
	{
		return _unencryptedTrack3Length;
	}

	/**
     * Get encrypted Track 1 data length.
     * 
     * @return encrypted track 1 data length
     */
	public short GetEncryptedTrack1Length()
	{
		return _encryptedTrack1Length;
	}

	/**
     * Get encrypted Track 2 data length.
     * 
     * @return encrypted track 2 data length
     */
	public short GetEncryptedTrack2Length()
	{
		return _encryptedTrack2Length;
	}
	
	/**
     * Get encrypted Track 3 data length.
     * 
     * @return encrypted track 3 data length
     */
	public short GetEncryptedTrack3Length()
	{
		return _encryptedTrack3Length;
	}
	
	/**
     * Get encrypted Track 1 data bytes.
     * 
     * @return encrypted track 1 data bytes or null if track 1 is not present
     */
	public byte[] GetEncryptedTrack1Bytes()
	{
		return _encryptedTrack1Data;
	}
	
	/**
     * Get encrypted Track 2 data bytes.
     * 
     * @return encrypted track 2 data bytes or null if track 2 is not present
     */
	public byte[] GetEncryptedTrack2Bytes()
	{
		return _encryptedTrack2Data;
	}

	/**
     * Get encrypted Track 3 data bytes.
     * 
     * @return encrypted track 3 data bytes or null if track 3 is not present
     */
	public byte[] GetEncryptedTrack3Bytes()
	{
		return _encryptedTrack3Data;
	}

	/**
     * Get Primary Account Number (PAN).
     * 
     * @return Primary Account Number (PAN)
     */
	public String GetPAN()
	{
		return _panData;
	}
	
	/**
     * Check if POS transaction is ongoing.
     * 
     * @return true if POS transaction ongoing; otherwise, false
     */
	public boolean IsInTransactionState()
	{
		return _isTransactionState;
	}

	/**
	 * Get command code returned from POS.
	 * 
	 * @return command code
	 */
	public short GetCommandCode()
	{
		return _commandCode;
	}

	/**
	 * Get event code returned from POS.
	 * 
	 * @return event code
	 */
	public short GetEventCode()
	{
		return _eventCode;
	}
	
	/**
     * Check if device is set to auto-select EMV application.
     * 
     * @return auto-select flag
     */
	public boolean IsAutoAppSelection()
	{
		return _isAutoAppSelection; 
	}
	
	/**
     * Get number of EMV applications available for selection.
     * 
     * @return number of EMV applications
     */
	public short GetNumberOfAIDs()
	{
		return _numberOfAIDs;
	}
	
	/**
     * Get EMV application list.
     * 
     * @return EMV application list
     */
	public KPOSEMVApplication[] GetEMVApplicationList()
	{
		return _emvApps;
	}
	
	/**
     * Get EMV tag list.
     * 
     * @return EMV tag list
     */
	public KPOSEMVTagList GetEMVTagList()
	{
		return _tagList;
	}
	
	/**
     * Get EMV result code.
     * 
     * @return EMV result code
     */
	public short GetEMVResultCode()
	{
		return _emvResultCode;
	}
	
	/**
	 * Get values entered for passcode and other secure/none-secure data retrieval.
	 * 
	 * @return values entered based on the prompt
	 */
	public String GetValueEntered()
	{
		return (_valueEntered != null) ? new String(_valueEntered) : null;
	}	
}
