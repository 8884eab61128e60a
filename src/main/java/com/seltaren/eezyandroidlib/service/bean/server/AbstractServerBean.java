package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.log.Logger;

/**
 * La classe astratta AbstractServerBean è la base dei contenitori scambiati con il server
 */
public abstract class AbstractServerBean<T> implements IEezyServerBean 
{
	/**
	 * Logger condiviso dalle classi ServerBean
	 */
	protected static final Logger mLogger = Logger.getLogger(AbstractServerBean.class);
	
	/**
	 * Costruttore della classe senza parametri 
	 */
	public AbstractServerBean()
	{
		// init() runs before any subclass constructor body and before subclass field initializers,
		// so an override must not rely on subclass state.
		init();
	}
	
	/**
	 * Metodo costruttore con argomento della classe che inizializza i dati chiamando il metodo {@link AbstractServerBean#init()}
	 * e poi riempie la classe tramite {@link AbstractServerBean#fill(Object)}
	 * @param t oggetto utilizzato per l'inizializzazione
	 * @throws PlatformException eccezione nel caso si scateni un errore
	 */
	public AbstractServerBean(T t) throws PlatformException
	{
		this();
		// fill(t) also runs before subclass field initializers. A subclass field given an
		// initializer would overwrite the value fill set here.
		fill(t);
	}
	
	/**
	 * Metodo di istanziamento 
	 */
	protected void init()
	{
		
	}
	
	/**
	 * Metodo astratto che permette di creare l'oggetto all'interno del tablet. Serve per creare un oggetto utilizzabile
	 * all'interno del tablet.
	 * @return Oggetto Bean passato alla creazione come architettura.
	 * @throws PlatformException eccezione nel caso si scateni un errore
	 */
	public abstract T create() throws PlatformException;
		
	/**
	 * Metodo di aggiornamento del bean creato dalla classe. Lo va ad aggiornare con i valori.
	 * @param t Oggetto utilizzato per l'aggiornamento del bean
	 * @return Oggetto T con i suoi stessi valori presenti al suo interno.
	 * @throws PlatformException eccezione nel caso si scateni un errore
	 */
	public abstract T update(T t) throws PlatformException;
	
	/**
	 * Metodo utilizzato per la riempimento dei parametri della classe creata
	 * @param t Oggetto utilizzato per il riempimento di tutti i valori del bean
	 * @throws PlatformException eccezione nel caso si scateni un errore
	 */
	public abstract void fill(T t) throws PlatformException; 
}
