/*
 * Decides whether an IPv4 address lies in any subnet from a comma-separated list of address or
 * address/prefix items. Each subnet is packed into one long, network in the high half and mask in
 * the low half, then the list is sorted and pruned. isBefore finds the candidate entry by binary
 * search and confirms it with a mask test. An empty set denies everything, while one zero entry
 * (network 0, mask 0) matches everything.
 */
package prirono;

import prirono.util.LongList;
import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.TextBuilder;
import prirono.util.ValueParser;

/**
 * Represents a VLSM like address filter.
 */
public final class AddressFilter implements PairComparator{

	/**
	 * Only the first element's address is tested. Its key has all ones in the low half, so it
	 * sorts at or after every entry with an equal network, whatever that entry's mask.
	 */
	@Override
	public boolean isBefore(HostPort2 hp0,HostPort2 hp1){
		boolean r=false;
		if(ranges.length==0){
			return r;
		}
		IpAddress ip=hp0.getAddress();
		long key=ipKey(ip);
		int lo=0,hi=ranges.length-1;
		while(lo<hi){
			// Rounding the midpoint up stops lo=mi from looping forever; the search ends on the
			// last entry not above the key, or on index 0 if none is.
			int mi=(lo+hi+1)/2;
			if(ranges[mi]>key){
				hi=mi-1;
			}else{
				lo=mi;
			}
		}
		r=maskMatches(ip.hash,ranges[lo]);
		return r;
	}

	public static PairComparator parse(String config)
	throws ParseException2{
		String[] t;
		if(config==null){
			return ALLOW_ALL;
		}
		if(config.equals("DENY_ALL")){
			return DENY_ALL;
		}
		t=PropertyDump.split(config,',',false);
		return parseArray(t);
	}

	/**
	 * Parses an array of IPv4 addresses and VLSM subnet notifiers
	 * @param multicastAddr the ips to parse
	 * @return an allow or deny address filter
	 */
	public static PairComparator parseArray(String[] multicastAddr)
	throws ParseException2{
		LongList tmp=new LongList(multicastAddr.length);

		for(int a=0;a<multicastAddr.length;a++){
			String part=multicastAddr[a].trim();
			int idx=part.indexOf('/');
			int mask;
			// With no prefix the mask is all ones, an exact host match; a ":port" suffix after the
			// first character is cut off.
			if(idx<0){
				idx=part.indexOf(':');
				if(idx>0){
					part=part.substring(0,idx);
				}
				mask=-1;
			}else{
				int x=ValueParser.parseInt(part.substring(idx+1));
				if(x<0||x>32){
					throw new ParseException2("Invalid subnet in "+part);
				}
				// A /0 item matches every address, so the result is ALLOW_ALL and later items are
				// not parsed.
				if(x==0){
					return ALLOW_ALL;
				}
				mask=HostLiteralCheck.prefixMask(x);
				part=part.substring(0,idx);
			}
			int ip=ValueParser.parseAddressValue(part);
			long sub=ip&mask;
			tmp.add(((sub<<32)|(mask&0xFFFFFFFFL)));
		}
		return new AddressFilter(tmp);
	}


	private AddressFilter(LongList tmp){
		tmp.sort();
		for(int a=1;a<tmp.size();a++){
			long subA=tmp.get(a);
			long subB=tmp.get(a-1);
			// Sorting puts a shorter prefix before a longer one on the same network, so an entry
			// whose network lies inside the previous entry's range is dropped; a is stepped back
			// so the shifted entry meets the same predecessor.
			if(maskMatches((int)(subA>>32),subB)){
				for(int b=a+1;b<tmp.size();b++){
					tmp.set(tmp.get(b),b-1);
				}
				tmp.removeLast();
				a--;
			}
		}
		this.ranges=tmp.toArray();
	}

	private AddressFilter(long[] words){
		ranges=words;
	}

	private static boolean maskMatches(int valA,long valB){
		return ((int)valB&valA)==((int)(valB>>32));
	}

	@Override
	public int hashCode(){
		long hh=0x47890123L;
		for(int a=0;a<ranges.length;a++){
			hh^=ranges[a];
		}
		return (int)(hh^(hh>>>32));
	}

	@Override
	public boolean equals(Object obj){
		boolean r=false;
		if(obj instanceof AddressFilter){
			AddressFilter other=(AddressFilter)obj;
			if(ranges.length==other.ranges.length){
				for(int a=0;a<ranges.length;a++){
					if(ranges[a]!=other.ranges[a]){
						return false;
					}
				}
				r=true;
			}
		}
		return r;
	}

	@Override
	public String toString(){
		if(ranges.length==0){
			return "DENY_ALL";
		}
		TextBuilder tb=new TextBuilder();
		for(int a=0;a<ranges.length;a++){
			if(a!=0){
				tb.appendChar2(',');
			}
			long v=ranges[a];
			int ip=(int)(v>>32);
			int mask=(int)v;
			tb.appendText(HostLiteralCheck.formatIp(ip));
			// Counts left shifts until the mask is zero, giving the prefix length of a contiguous
			// mask; 0xFFFFFF00 takes 24 shifts.
			if(mask!=-1){
				int nz=0;
				while(mask!=0){
					mask<<=1;
					nz++;
				}
				tb.appendChar2('/');
				tb.appendInt2(nz);
			}
		}
		return tb.toString();
	}

	private static long ipKey(IpAddress address){
		return (((long)address.hash<<32)|(0xFFFFFFFFL));
	}

	public static final PairComparator ALLOW_ALL=
	new AddressFilter(new long[1]);

	public static final PairComparator DENY_ALL=
	new AddressFilter(new long[0]);

	private final long[] ranges;
}
