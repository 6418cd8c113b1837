package prirono;

import prirono.util.xml.XmlElement2;

/**
 * The Interface XmlRequestFactory.
 */
public interface XmlRequestFactory {
	
	/**
	 * Gets the xml.
	 *
	 * @return the xml
	 */
	public XmlElement2 getXml();
	
    /**
     * Creates the session.
     *
     * @param scope the scope
     * @param transport the config
     * @return the managed connection3
     */
    public ManagedConnection3 createSession(Connection2 scope, Settings transport);
}
