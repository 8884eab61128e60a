package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.PasswordInfo;
import com.seltaren.eezyandroidlib.database.dao.PasswordInfoDAO;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

/**
 * La classe EmployeeServerBean è la classe che permette di identificare il parametro Employee come l'insieme di dati che sono in comune tra il dipendente all'interno dell'applicazione
 */
public class EmployeeServerBean extends AbstractServerBean<Employee>
{
	/**
	 * Attributo che viene utilizzato per identificare la classe Employee all'interno del server
	 */
	private Long id;
	
	/**
	 * Attributo che viene utilizzato per identificare il nome del dipendente all'interno del server 
	 */
	private String firstName;
	
	/**
	 * Attributo che viene utilizzato per identificare il cognome del dipendente all'interno del server 
	 */
	private String lastName;
	
	/**
	 * Attributo che viene utilizzato per identificare le informazioni sullo stato del dipendente attivo
	 */
	private boolean active;
	
	/**
	 * Attributo che indica se il dipendente può accedere al Tablet
	 */
	private boolean accessTablet;
	
	/**
	 * Attributo che permette di tenere l'identificativo dei dipendenti legati a PasswordInfo
	 */
	private Long passwordInfo;
	
	/**
	 * Costruttore della classe senza parametri
	 */
	public EmployeeServerBean()
	{
		
	}
	
	/**
	 * Costruttore della classe utilizzando come parametri Employee
	 * @param item Attributo richiesto per andare a riempire la classe tramite il metodo {@link AbstractServerBean#fill(Object)}
	 * @throws PlatformException eccezione
	 */
	public EmployeeServerBean(Employee item) throws PlatformException
	{
		super(item);
	}
	
	/**
	 * Metodo di riempimento dell'oggetto utilizzando i valori presi dall'oggetto Employee
	 */
	@Override 
	public void fill(Employee item)
	{
		this.id = item.getId();
		this.firstName = item.getFirstName();
		this.lastName = item.getLastName();
		this.active = item.isActive();
		this.accessTablet = item.isAccessTablet();

		// Without a PasswordInfo the field keeps its current value, which is null on a new bean.
		// update() reads null as no password on the server.
		if(item.getPasswordInfo() != null) {
			this.passwordInfo = item.getPasswordInfo().getId();
		}
	}
	
	/**
	 * Metodo di creazione dell'oggetto utilizzando i valori passati 
	 * @return Employee
	 */
	@Override
	public Employee create()
	{
		// Only the id is set here. All other fields, including the password link, come from
		// update(), so both paths follow the same rules.
		Employee item = new Employee();
		item.setId(this.id);
		
		return update(item);
	}
	
	/**
	 * Metodo di aggiornamento passando in riferimento la classe che deve essere aggiornata con i valori del ServerBean
	 * @param item Oggetto Employee passato per l'aggiornamento dei dati
	 * @return Oggetto Employee
	 */
	@Override
	public Employee update(Employee item)
	{
		item.setFirstName(firstName);
		item.setLastName(lastName);
		item.setActive(active);
		item.setAccessTablet(accessTablet);
		
		// The password id from the server must already exist in the local database, so the
		// PasswordInfo has to be saved before this employee is built.
		if(passwordInfo != null) {
			try {
				PasswordInfo pwd = PasswordInfoDAO.getInstance().findById(passwordInfo);
				if(pwd == null) {
					// Not caught by the catch below, so a missing password ends update() with
					// IllegalArgumentException.
					throw new IllegalArgumentException("Password with id " + passwordInfo + " does not exists or has been deleted.");
				}
				
				item.setPasswordInfo(pwd);
				
			} catch (DatabaseException e) {
				// A database error is logged and passed on to the caller, so the employee is not
				// left with its previous password link unnoticed.
				mLogger.error("Error in search bean.", e);
				throw new IllegalStateException("Password with id " + passwordInfo + " could not be read.", e);
			}
		} else if(item.getPasswordInfo() != null){
			// Il server non associa più una password: si elimina quella presente sul tablet
			try {
				// The local PasswordInfo row is deleted, not just unlinked. The link is cleared
				// only if the delete did not throw.
				PasswordInfoDAO.getInstance().delete(item.getPasswordInfo());
				item.setPasswordInfo(null);
			} catch (DatabaseException e) {
				mLogger.error("Error in delete bean.", e);
			}
		}
		
		return item;
	}

	/**
	 * Metodo che recupera il valore dell'attributo id per l'identificazione del dipendente
	 * @return Long
	 */
	public Long getId()
	{
		return id;
	}

	/**
	 * Metodo che modifica il valore dell'attributo id per l'identificazione del dipendente
	 * @param id attributo passato per l'aggiornamento di bean
	 */
	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * Metodo che recupera le informazioni dell'attributo firstName del dipendente
	 * @return String
	 */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * Metodo che modifica le informazioni dettate all'interno del campo firstName
	 * @param firstName attributo utilizzato per l'aggiornamento del bean
	 */
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	/**
	 * Metodo che preleva le informazioni relative al cognome del dipendente
	 * @return String
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 * Metodo che modifica le informazioni contenute al cognome del dipendente
	 * @param lastName cognome del dipendente
	 */
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	/**
	 * Metodo che recupera le informazioni sullo stato attivo del dipendente
	 * @return boolean 
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Metodo che modifica le informazioni contenute in active
	 * @param active attributo dello stato di attività del dipendente
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Metodo che recupera l'identificativo della PasswordInfo associata
	 * @return Long
	 */
	public Long getPasswordInfo()
	{
		return passwordInfo;
	}

	/**
	 * Metodo che modifica l'identificativo della PasswordInfo associata
	 * @param passwordInfo identificativo della PasswordInfo
	 */
	public void setPasswordInfo(Long passwordInfo)
	{
		this.passwordInfo = passwordInfo;
	}

	/**
	 * Metodo che recupera le informazioni sull'accesso al tablet del dipendente
	 * @return boolean 
	 */
	public boolean isAccessTablet()
	{
		return accessTablet;
	}

	/**
	 * Metodo che modifica le informazioni sull'accesso al tablet del dipendente
	 * @param accessTablet l'accesso al tablet della classe Employee
	 */
	public void setAccessTablet(boolean accessTablet)
	{
		this.accessTablet = accessTablet;
	}
	
}
