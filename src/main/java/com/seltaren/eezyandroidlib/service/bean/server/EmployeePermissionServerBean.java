package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.EmployeePermission;
import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.database.dao.EmployeeDAO;
import com.seltaren.eezyandroidlib.database.dao.PermissionDAO;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

/**
 * La classe EmployeePermissionServerBean è la classe che permette di identificare il parametro EmployeePermission
 * come l'insieme di dati che sono in comune tra il dipendente (employee) e il permesso (permission) che gli vengono associati
 */
public class EmployeePermissionServerBean extends AbstractServerBean<EmployeePermission>
{
	/**
	 * Identificativo utilizzato per il relativo permesso all'interno della sessione server
	 */
	private Long id;
	
	/**
	 * Identificativo che permette di tenere la traccia relativa all'oggetto Employee registrato all'interno del server
	 */
	private Long employee;
	
	/**
	 * Identificativo utilizzato per trattenere le informazioni di permission all'interno della sessione server
	 */
	private Long permission;
	
	/**
	 * Attributo che ha le regole per capire se il permesso è vero o falso
	 */
	private boolean active;
	
	/**
	 * Costruttore della classe senza parametri
	 */
	public EmployeePermissionServerBean()
	{
		
	}
	
	/**
	 * Costruttore della classe utilizzando come parametri EmployeePermission
	 * @param item Attributo richiesto per andare a riempire la classe tramite il metodo {@link AbstractServerBean#fill(Object)}
	 * @throws PlatformException eccezione
	 */
	public EmployeePermissionServerBean(EmployeePermission item) throws PlatformException
	{
		super(item);
	}
	
	/**
	 * Metodo di riempimento dell'oggetto utilizzando i valori presi dall'oggetto Employee permission
	 */
	@Override 
	public void fill(EmployeePermission item)
	{
		// item, its employee and its permission must all be non-null. Only their ids are kept, so
		// the server bean carries references rather than nested objects.
		this.id = item.getId();
		this.employee = item.getEmployee().getId();
		this.permission = item.getPermission().getId();
		this.active = item.isActive();
	}
	
	/**
	 * Metodo di creazione dell'oggetto utilizzando i valori passati 
	 * @return EmployeePermission
	 */
	@Override
	public EmployeePermission create()
	{
		// Both ids are resolved against the local database, so the employee and the permission
		// must already be stored before this association is created.
		Permission permissionBean = null;
		Employee employeeBean = null;
		
		try {
			permissionBean = PermissionDAO.getInstance().findById(permission);
			
			if(permissionBean == null) {
				// Thrown inside the try but not caught by it, so a missing permission ends
				// create() with IllegalArgumentException.
				throw new IllegalArgumentException("Permission with id " + permission + " does not exists or has been deleted.");
			}
			
			employeeBean = EmployeeDAO.getInstance().findById(employee);
			
			if (employeeBean == null) {
				throw new IllegalArgumentException("Employee with id " + employee + " does not exists or has been deleted.");
			}
			
		} catch(DatabaseException e) {
			// A DatabaseException is logged and rethrown unchecked, so no association
			// with missing references is created.
			mLogger.error("Error in search bean.", e);
			throw new IllegalStateException("Error in search bean.", e);
		}
		
		EmployeePermission item = new EmployeePermission(employeeBean, permissionBean);
		item.setActive(this.active);
		// The server id is reused as the local id, so the row matches the server record.
		item.setId(this.id);
		
		return item;
	}
	
	/**
	 * Metodo di aggiornamento passando in riferimento la classe che deve essere aggiornata con i valori del ServerBean
	 * @param item Oggetto EmployeePermission passato per l'aggiornamento dei dati
	 * @return Oggetto EmployeePermission
	 */
	@Override
	public EmployeePermission update(EmployeePermission item)
	{
		// Only the active flag is refreshed. The id, employee and permission of an existing
		// association stay as they are.
		item.setActive(this.active);
		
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
	 * Metodo che recupera il valore dell'attributo employee
	 * @return Long
	 */
	public Long getEmployee()
	{
		return employee;
	}

	/**
	 * Metodo che modifica il valore dell'attributo employee
	 * @param employee valore di employee
	 */
	public void setEmployee(Long employee)
	{
		this.employee = employee;
	}

	/**
	 * Metodo che recupera il valore dell'attributo permission
	 * @return Long
	 */
	public Long getPermission()
	{
		return permission;
	}

	/**
	 * Metodo che modifica il valore dell'attributo permission
	 * @param permission valore di permission
	 */
	public void setPermission(Long permission)
	{
		this.permission = permission;
	}

	/**
	 * metodo che recupera il valore dell'attributo active
	 * @return boolean
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * Metodo che modifica il valore dell'attributo active
	 * @param active valore di active
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}
}
