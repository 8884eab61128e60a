package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.PasswordInfo;
import com.seltaren.eezyandroidlib.exception.PlatformException;

/**
 * La classe PasswordInfoServerBean è la classe che permette di identificare il parametro PasswordInfo come l'insieme di dati che hanno a fisco le informazioni riguardanti alla password
 */
public class PasswordInfoServerBean extends AbstractServerBean<PasswordInfo>
{
	/**
	 * Attributo che permette di avere l'identificativo della classe PasswordInfo
	 */
	private Long id;
	
	/**
	 * Attributo che permette di avere l'hasher della password
	 */
	private String hasher;
	
	/**
	 * Attributo che esprime la password dell'utente
	 */
	private String password;
	
	/**
	 * Attributo che permette di capire il salt che compone la password
	 */
	private String salt;
	
	/**
	 * Costruttore della classe senza parametri
	 */
	public PasswordInfoServerBean()
	{

	}
	
	/**
	 * Costruttore della classe utilizzando come parametri PasswordInfo
	 * @param item Attributo richiesto per andare a riempire la classe tramite il metodo {@link AbstractServerBean#fill(Object)}
	 * @throws PlatformException eccezione
	 */
	public PasswordInfoServerBean(PasswordInfo item) throws PlatformException
	{
		super(item);
	}
	
	/**
	 * Empty override, so nothing is prepared before fill() runs.
	 */
	@Override
	protected void init()
	{
		
	}
	
	/**
	 * Metodo di riempimento dell'oggetto utilizzando i valori presi dall'oggetto PasswordInfo
	 */
	@Override
	public void fill(PasswordInfo item)
	{
		// item must be non-null. Every field is copied as is, null values included.
		this.id = item.getId();
		this.hasher = item.getHasher();
		this.password = item.getPassword();
		this.salt = item.getSalt();
	}

	/**
	 * Metodo di creazione dell'oggetto utilizzando i valori passati 
	 * @return PasswordInfo
	 */
	@Override
	public PasswordInfo create()
	{
		PasswordInfo item = new PasswordInfo();
		// The server id becomes the local id, which EmployeeServerBean later resolves through
		// PasswordInfoDAO.findById.
		item.setId(this.id);

		return update(item);
	}

	/**
	 * Metodo di aggiornamento passando in riferimento la classe che deve essere aggiornata con i valori del ServerBean
	 * @param item Oggetto PasswordInfo passato per l'aggiornamento dei dati
	 * @return Oggetto PasswordInfo
	 */
	@Override
	public PasswordInfo update(PasswordInfo item)
	{
		// The id is never changed here. hasher, password and salt are replaced together, null
		// values included, so a partial update clears the missing parts.
		item.setHasher(hasher);
		item.setPassword(password);
		item.setSalt(salt);

		return item;
	}

	/**
	 * Metodo che recupera il valore dell'attributo id
	 * @return Long
	 */
	public Long getId()
	{
		return id;
	}

	/**
	 * Metodo che modifica il valore dell'attributo id 
	 * @param id valore di id
	 */
	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * Metodo che recupera il valore dell'attributo hasher 
	 * @return String 
	 */
	public String getHasher()
	{
		return hasher;
	}

	/**
	 * Metodo che modifica il valore dell'attributo hasher
	 * @param hasher hasher della password
	 */
	public void setHasher(String hasher)
	{
		this.hasher = hasher;
	}

	/**
	 * Metodo che recupera il valore dell'attributo password
	 * @return String
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Metodo che modifica il valore dell'attributo password
	 * @param password password dell'utente
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Metodo che recupera il valore dell'attributo salt
	 * @return String 
	 */
	public String getSalt()
	{
		return salt;
	}

	/**
	 * Metodo che modifica il valore dell'attributo salt
	 * @param salt salt della password
	 */
	public void setSalt(String salt)
	{
		this.salt = salt;
	}
	
}
