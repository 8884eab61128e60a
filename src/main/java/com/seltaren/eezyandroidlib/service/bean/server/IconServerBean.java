package com.seltaren.eezyandroidlib.service.bean.server;

import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezyandroidlib.exception.PlatformException;

public class IconServerBean extends AbstractServerBean<Icon>
{
	private String name;
	
	public IconServerBean()
	{
		
	}
	
	public IconServerBean(Icon icon) throws PlatformException
	{
		super(icon);
	}
	
	@Override
	public void fill(Icon icon) throws PlatformException
	{
		this.name = icon.getName();
	}

	@Override
	public Icon create() throws PlatformException
	{
		// The download state is left at the Icon defaults.
		Icon icon = new Icon();
		icon.setName(name);

		return icon;
	}

	/**
	 * Updates the icon and marks it to be downloaded again
	 */
	@Override
	public Icon update(Icon icon) throws PlatformException
	{
		icon.setName(name);
		// Every update clears the download state, even when the name is unchanged, so the icon is
		// fetched again.
		icon.setDownloaded(false);
		icon.setDownloadDate(null);
		
		return icon;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
}
