/*
 * Buffers written bytes and, on writeTo, encrypts all of them in one doFinal call, writing a fixed
 * 48 bytes that match describe().
 */
package prirono;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import prirono.util.ByteConsumer;
import prirono.util.OctoBuffer;

public final class CipherStage extends BinaryPayload{

	public CipherStage(Cipher ciph){
		super();
		this.cipher=ciph;
	}

	@Override
	public int describe(){
		return 48;
	}

	@Override
	public void writeTo(ByteConsumer writer){
		byte[] t;
		try{
			t=cipher.doFinal(buffer.extractBytes());

		}catch(IllegalBlockSizeException e){
			t=null;
			Log2.log("{%]qCy"+e.getMessage(),
							10,"{%]FPu");
		}catch(BadPaddingException e){
			t=null;
			Log2.log("{%]jUu"+e.getMessage(),
							10,"{%]FPu");
		}
		// If encryption fails or yields other than 48 bytes, 48 random bytes are written instead,
		// keeping the output size fixed.
		if((t==null)||(t.length!=48)){
			t=new byte[48];
			CryptoProvider.getInstance().getRandom().nextBytes(t);
		}
		writer.write(t);
	}

	@Override
	public int advance(int publish){
		return buffer.advance(publish);
	}

	@Override
	public int write(byte[] arg,int offset,int len){
		return buffer.write(arg,offset,len);
	}

	private final OctoBuffer buffer=new OctoBuffer();
	private final Cipher cipher;
}
