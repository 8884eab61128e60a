package com.seltaren.eezyandroidlib.service.bean;

import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.database.EezyDatabaseManager;
import com.seltaren.eezyandroidlib.database.dao.TabletDAO;
import com.seltaren.eezyandroidlib.database.dao.TabletLastRequestDAO;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.service.bean.server.TabletLastRequestServerBean;
import com.seltaren.eezyandroidlib.service.bean.server.TabletServerBean;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * La classe InitOrUpdateSuccessfulServiceBean è la classe che viene utilizzata per tornare al server le 
 * informazioni relative al Tablet, per indicare che l'operazione di aggiornamento o di inizializzazione 
 * dei dati all'interno del Tablet è andata a buon fine. Questa classe viene ereditata dalle implementazioni
 * specifiche delle chiamate relative all'inizializzazione o all'aggiornamento al fine di salvare le informazioni
 * comuni sul Tablet insieme ai dati specifici di ciascuna chiamata.
 * Non deve essere utilizzata direttamente, ma solamente tramite le classi che la estendono.
 */
public abstract class InitOrUpdateSuccessfulServiceBean extends AbstractServiceBean
{
	/**
	 * Attributo che mantiene le informazioni relative al Tablet tramite TabletServerBean
	 */
	private TabletServerBean tablet;
	
	/**
	 * Attributo che mantiene le informazioni relative alle date di modifica dei dati comuni a tutti i Tablet.
	 * In particolare tiene le informazioni sulle date di inizializzazione o di aggiornamento.
	 */
	private List<TabletLastRequestServerBean> tabletLastRequests = new ArrayList<TabletLastRequestServerBean>();

	/**
	 * Costruttore della classe priva di argomenti 
	 */
	protected InitOrUpdateSuccessfulServiceBean()
	{

	}

	/**
	 * Metodo che in questa classe non effettua alcuna operazione
	 */
	@Override
	public void fill(IEezyBean t)
	{

	}

	/**
	 * Metodo che in questa classe restituisce il bean passato senza modificarlo
	 */
	@Override
	public IEezyBean update(IEezyBean t) throws PlatformException
	{
		// The bean is returned unchanged. This class writes its data in save(), not through
		// update().
		return t;
	}
	
	/**
	 * Metodo di salvataggio delle informazioni su database. Il metodo all'interno di una transazione salva le informazioni relative
	 * al Tablet, alle ultime date di sincronizzazione e va a richiamare il metodo astratto 
	 * {@link InitOrUpdateSuccessfulServiceBean#injectDataToSave()} per salvare i dati specifici della classe che la estende.
	 */
	@Override
	public void save() throws DatabaseException
	{
		// Everything below runs in one ORMLite transaction. If the tablet, any last-request entry
		// or the subclass data throws, none of the writes are kept.
		try {
			ConnectionSource connSource = EezyDatabaseManager.getInstance().getHelper().getConnectionSource();
			
			TransactionManager.callInTransaction(connSource,  new Callable<Tablet>() {
				public Tablet call() throws Exception {
					// Stays null when no tablet was received. save() ignores the value returned by
					// the callable.
					Tablet tabletBean = null;
					
					// The tablet is optional, so data holding only last-request dates or subclass
					// data is still saved.
					if(tablet != null) {
						tabletBean = tablet.create();
						TabletDAO.getInstance().createOrUpdate(tabletBean);
					}
					
					// The setter can make the list null, hence the null check. An empty list
					// writes nothing.
					if(tabletLastRequests != null && !tabletLastRequests.isEmpty()) {
						for(TabletLastRequestServerBean tabletLastRequestServerBean : tabletLastRequests) {
							// Each entry is converted with create() and written on its own. One
							// failing entry aborts the whole transaction.
							TabletLastRequestDAO.getInstance().createOrUpdate(tabletLastRequestServerBean.create());
						}
					}
					
					// Se c'è una parte specifica da salvare, come i dati sincronizzati manda al gestore di quella parte i dati per salvare
					injectDataToSave();
					
					return tabletBean;
				}
			});
		} catch (SQLException sqle) {
			// Exceptions thrown inside the callable reach this point as SQLException from
			// callInTransaction, after the rollback. They are reported with code 52.
			throw new DatabaseException(52, "Error during init tablet", sqle);
		}
	}
	
	/**
	 * Metodo che salva i dati specifici della classe che la estende; viene eseguito all'interno della transazione
	 * aperta da {@link InitOrUpdateSuccessfulServiceBean#save()}
	 * @throws DatabaseException eccezione di salvataggio all'interno di una transazione
	 */
	protected abstract void injectDataToSave() throws DatabaseException; 
	
	/**
	 * Metodo che recupera il valore dell'attributo tablet
	 * @return TabletServerBean	
	 */
	public TabletServerBean getTablet()
	{
		return tablet;
	}

	/**
	 * Metodo che setta il valore dell'attributo tablet
	 * @param tablet valore della TabletServerBean
	 */
	public void setTablet(TabletServerBean tablet)
	{
		this.tablet = tablet;
	}

	/**
	 * Metodo che recupera il valore dell'attributo tabletLastRequest
	 * @return Lista di TabletLastRequestServerBean
	 */
	public List<TabletLastRequestServerBean> getTabletLastRequests()
	{
		// Returns the stored list itself, not a copy, so entries the caller adds are written by
		// save().
		return tabletLastRequests;
	}

	/**
	 * Metodo che setta il valore dell'attributo tabletLastRequest
	 * @param tabletLastRequests le date per la sincronizzazione espresse come lista con TabletLastRequestServerBean
	 */
	public void setTabletLastRequests(List<TabletLastRequestServerBean> tabletLastRequests)
	{
		this.tabletLastRequests = tabletLastRequests;
	}
	
}
