package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.EmployeeRole;
import com.seltaren.eezyandroidlib.bean.Role;
import com.seltaren.eezyandroidlib.database.dao.EmployeeDAO;
import com.seltaren.eezyandroidlib.database.dao.RoleDAO;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;

/**
 * La classe EmployeeRoleServerBean è la classe che identifica il parametro EmployeeRole come l'insieme di dati che sono in comune tra il dipendente (employee) e il ruolo (role) che gli vengono associati
 */
public class EmployeeRoleServerBean extends AbstractServerBean<EmployeeRole> {
	/**
	 * Identificativo utilizzato per il relativo ruolo all'interno della sessione server
	 */
	private Long id;
	
	/**
	 * Identificativo che permette di tenere la traccia relativa all'oggetto Employee registrato all'interno del server
	 */
	private Long employee;
	
	/**
	 * Identificativo che permette di tenere la traccia relativa all'oggetto Role registrato all'interno del server
	 */
	private Long role;
	
	/**
	 * Attributo che indica se il ruolo è attivo
	 */
	private boolean active;
	
	/**
	 * Costruttore della classe senza parametri
	 */
	public EmployeeRoleServerBean()
	{
		
	}
	
	/**
	 * Costruttore della classe utilizzando come parametri EmployeeRole
	 * @param item Attributo richiesto per andare a riempire la classe tramite il metodo {@link AbstractServerBean#fill(Object)}
	 * @throws PlatformException eccezione
	 */
	public EmployeeRoleServerBean(EmployeeRole item) throws PlatformException
	{
		super(item);
	}
	
	/**
	 * Metodo di riempimento dell'oggetto utilizzando i valori presi dall'oggetto Employee Role
	 */
	@Override 
	public void fill(EmployeeRole item)
	{
		// item, its employee and its role must be non-null. Only their ids are copied.
		this.id = item.getId();
		this.employee = item.getEmployee().getId();
		this.role = item.getRole().getId();
		this.active = item.isActive();
	}
	
	/**
	 * Metodo di creazione dell'oggetto utilizzando i valori passati 
	 * @return EmployeeRole
	 */
	@Override
	public EmployeeRole create()
	{
		// The role and employee ids are looked up locally, so both records must be stored before
		// the association is built.
		Role roleBean = null;
		Employee employeeBean = null;
		
		try {
			roleBean = RoleDAO.getInstance().findById(role);
			
			if(roleBean == null) {
				// The catch below handles only DatabaseException, so a missing role or employee
				// ends create() with this exception.
				throw new IllegalArgumentException("Role with id " + role + " does not exists or has been deleted.");
			}
			
			employeeBean = EmployeeDAO.getInstance().findById(employee);
			
			if (employeeBean == null) {
				throw new IllegalArgumentException("Employee with id " + employee + " does not exists or has been deleted.");
			}
			
		} catch(DatabaseException e) {
			// A DatabaseException is logged and ends create() with an unchecked exception, so no
			// item is built from references that may be null.
			mLogger.error("Error in search bean.", e);
			throw new IllegalStateException("Error in search bean.", e);
		}
		
		EmployeeRole item = new EmployeeRole(employeeBean, roleBean);

		item.setActive(this.active);
		// The server id becomes the local id of the association.
		item.setId(this.id);
		
		return item;
	}
	
	/**
	 * Metodo di aggiornamento passando in riferimento la classe che deve essere aggiornata con i valori del ServerBean
	 * @param item Oggetto EmployeeRole passato per l'aggiornamento dei dati
	 * @return Oggetto EmployeeRole
	 */
	@Override
	public EmployeeRole update(EmployeeRole item)
	{
		// Only active changes. The employee, role and id of an existing association are kept.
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
	 * Metodo che recupera il valore dell'attributo role
	 * @return Long
	 */
	public Long getRole()
	{
		return role;
	}

	/**
	 * Metodo che modifica il valore dell'attributo role
	 * @param role valore di role
	 */
	public void setRole(Long role)
	{
		this.role = role;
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
