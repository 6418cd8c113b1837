/*
 * Looks up each host name pending in an AddressResolver and records the resolved addresses in that
 * resolver's name map.
 */
package prirono;

import java.net.UnknownHostException;

import prirono.collection.util.Cursor;

public class HostResolver extends NamedOperation{

	// Resolves every pending host name and stores the addresses found.
	@Override
	protected int computeType(){
		Cursor crs=AddressResolver.pendingOf(resolver).iterator();
		while(crs.hasNext()){
			String hst=(String) crs.next();
			try{
				IpAddress[] adrs=HostLiteralCheck.resolveAll(hst);
				// A successful lookup is expected to give at least one non-null address.
				Assert.checkQuiet(adrs.length>0);
				Assert.checkQuiet(adrs[0]!=null);
				AddressResolver.nameMapOf(resolver).put(hst,adrs);
			}catch(UnknownHostException e){
				// An unresolvable host is logged and left out of the map.
				Log2.log("{%]/yi"+hst+"{%]Zce"+e,15,"{%]5f7");
			}
		}
		// Returns 40001 however many lookups succeeded.
		return 40001;
	}

	HostResolver(AddressResolver resolver,Connection2 connection,String target){
		super(connection,target);
		this.resolver=resolver;
	}

	final AddressResolver resolver;
}
