/*
 * Splits packets from one underlying frame, current, across per-slot frames chosen by the first
 * short of each packet. A header of -n selects slots[n]. Anything else goes to slots[0] when it is
 * taken, with the short pushed back; otherwise the packet is dropped or passed to verifyDefault.
 * assignSlot and releaseSlot change the slots array under lock. When the last slot empties,
 * wakeTask is posted. One constructor wraps an existing peer frame; the other posts this so that
 * run creates the frame from the ProtocolFactory. State changes are sent on to every slot frame.
 */
package prirono;

import prirono.util.BufferException2;
import prirono.util.DurationFormatter;
import prirono.util.OctoBuffer;

public final class SlotChannel extends StateMachine implements PacketListener,
		Runnable {
	AbstractFrame current = null;
	/**
	 * Index 0 is the default slot, and index n serves header -n; assignSlot grows the array as
	 * needed and shortens it when slot 0 lowers maxSlot.
	 */
	private AbstractFrame[] slots = new AbstractFrame[4];
	private final ProtocolFactory address;
	private final SocketSystem network;
	private final ConnectionContext parent;
	private final boolean fresh;
	/**
	 * Upper limit on the array length: 65535 by default, and 65537 - slot while slot 0 is
	 * assigned.
	 */
	private int maxSlot = 65535;
	private final MonitorLock lock = MonitorLock.create(this);
	/**
	 * Unsigned threshold for packets that match no slot: headers below it are dropped, others get
	 * the header-only handling; releaseSlot lowers it.
	 */
	private int minSlot = 65533;
	public final Runnable wakeTask = new ConnectTask6(this);

	@Override
	public void onPacket(PooledMessage message) {
		short headerBits;
		try {
			headerBits = message.getView().readShort2();
		} catch (BufferException2 e) {
			if (network.socketSettings.logEnabled) {
				Log2.trace(new StringBuilder("{%]AsH").append(message)
						.append("{%]eq5").append(message.getView().describe())
						.toString(), null, 15, "{%]ZSx");
			}
			message.recycle();
			return;
		}
		AbstractFrame preset;
		AbstractFrame[] allocated = slots;
		// Header -3 gives position 3 and selects slots[3]; 0, positive or out-of-range values fall
		// to slot 0.
		int position = -headerBits;
		if (position > 0 && position < allocated.length) {
			preset = allocated[position];
		} else {
			preset = allocated[0];
			if (preset != null) {
				// For slot 0, the short is put back so the default frame sees the whole payload,
				// and headerBits becomes 0 so nothing is written to message.header.
				message.getView().prependShort(headerBits);
				headerBits = 0;
			}
		}
		if (preset == null) {
			// Compared as unsigned: header -2 is 65534, which is not below the default 65533, so
			// it is not dropped here.
			if ((0xFFFF & headerBits) < minSlot) {
				if (network.socketSettings.logEnabled) {
					Log2.log(new StringBuilder("{%]QXE").append(message)
							.append("{%]aTW").append(headerBits).toString(), 15,
							"{%]ZSx", "{%]VC2");
				}
				message.recycle();						
			} else if (message.getView().hasMore()) {
				if (network.socketSettings.logEnabled) {
					Log2.trace(new StringBuilder("{%]jn1")
							.append(message).append("{%]mdY").append(headerBits)
							.toString(), 15, "{%]ZSx");
				}
				message.recycle();
			} else {
				if (network.socketSettings.logEnabled) {
					Log2.trace(new StringBuilder("{%]lyF").append(message)
							.append("{%]mdY").append(headerBits).toString(), null, 15,
							"{%]ZSx");
				}
				// A packet that is only a header is rewritten to that short alone and passed to
				// verifyDefault before it is recycled.
				OctoBuffer b = message.getView();
				b.clear();						
				b.writeShort(headerBits);					
				message.verifyDefault(b);
				message.recycle();						
			}
		} else {
			// For slots above 0, the slot number is kept in message.header for the receiving
			// frame.
			if (headerBits!=0) {
				message.header.writeShort(headerBits);				
			}
			message.hasher = preset;
			message.cachedKey = null;
			message.attach(preset);
		}
	}
	SlotChannel(ConnectionContext parent, AbstractFrame peer) {
		this.network = parent.system;
		this.parent = parent;
		this.current = peer;
		this.address = peer.getAddress();
		this.fresh = true;
		// Here the peer already exists, so this registers as its packet listener and as both
		// handlers right away.
		peer.setPacketListener(this);
		addChild(current);
		peer.setReadyHandler(this);
		peer.setWriteHandler(this);

	}
	private boolean tryRelease(boolean waiting) {
		boolean success = false;
		// The outer lock is held for the whole release; lock guards only the scan of the slots.
		synchronized (network.receiveBytesTimer) {
			synchronized(lock) {
				// When waiting, any occupied slot cancels the release.
				if (waiting) {
					for(int i=0;i<slots.length;i++) {
						if (slots[i]!=null) {
							return success;
						}
					}
				}					
			}
			if (waiting) {
				// While current still reports a delay, for example 3000, wakeTask is reposted
				// after that delay and the release is put off.
				int idleRemaining=current.delayFor(parent.connection.now());
				if (idleRemaining>0) {
					if (network.socketSettings.logEnabled) {
						Log2.log((Object) new StringBuilder("{%]Xaz").append(
								address).append("{%]M5W").append(
								DurationFormatter.formatDurationString(idleRemaining)).toString(), 15, "{%]ZSx");
					}
					parent.connection.postDelayed(idleRemaining, wakeTask);
					return success;
				}					
			}
			// The sendCount entry is removed only if it still maps to this, so another channel
			// registered later for the same address stays.
			if (network.sendCount.lookup(address) == this)
				network.sendCount.remove(address);
			status = 10007;
			if (current!=null) {
				current.shutdown();					
			}
			success = true;
		}
		return success;
	}
	boolean assignSlot(int slot, AbstractFrame channel, int newState) {
		if (!isActive()) {
			Log2.log((Object) new StringBuilder("{%]tKj").append(address)
					.toString(), 5, "{%]ZSx");
			return false;
		}
		int errorLevel;
		// State 4 is accepted only on a channel built around an existing peer; log levels are 15
		// for it and 12 otherwise.
		if (newState == 4) {
			if (!fresh)
				return false;
			errorLevel=15;
		} else {
			errorLevel=12;
		}
		String reentrant = "";
		if (slot < 0) {
			int normalized = -slot;
			synchronized (lock) {
				if (normalized >= slots.length) {
					// For n = 4 with length 4, growth is (4 + 1) * 5 / 4 = 6; capped at maxSlot,
					// and refused if that still leaves no room for n.
					int growth = (normalized + 1) * 5 / 4;
					if (growth > this.maxSlot)
						growth = this.maxSlot;
					if (normalized >= growth) {
						Log2.log((Object) new StringBuilder("{%]K8Y")
								.append(address).append("{%]ZBj").append(
										slot).append("{%]cjx").toString(),
								errorLevel, "{%]ZSx");
						return false;
					}
					AbstractFrame[] expansion = new AbstractFrame[growth];
					for (int i = 0; i < slots.length; i++)
						expansion[i] = this.slots[i];
					slots = expansion;
				}
				
				// An occupied slot is replaced only when newState is 5, and that case is logged
				// with the "Re-" prefix.
				if (slots[normalized] != null) {
					if (newState != 5) {
						Log2.log((Object) new StringBuilder("{%]K8Y")
								.append(address).append("{%]ZBj").append(
										slot).append("{%]bKh").toString(),
								errorLevel, "{%]ZSx");
						return false;
					}
					reentrant = "Re-";
				}
				slots[normalized] = channel;
			}
		} else {
			synchronized (lock) {
			if (slots[0] != null) {
				if (newState != 5) {
					Log2.log((Object) new StringBuilder("{%]K8Y")
							.append(address).append("{%]Zt5").append(
									slot).append("{%]bKh").toString(),
							errorLevel, "{%]ZSx");
					return false;
				}
				reentrant = "Re-";
			}
			// Slot 2 gives maxSlot 65535 and slot 100 gives 65437; if a frame sits at an index at
			// or above the new limit, maxSlot is reset to 65535 and the call fails, otherwise the
			// array is cut to the limit.
			maxSlot = 65537 - slot;
			if (slots.length > maxSlot) {
				for (int i = maxSlot; i < slots.length; i++) {
					if (slots[i] != null) {
						maxSlot = 65535;
						Log2.log((Object) new StringBuilder("{%]K8Y")
								.append(address).append("{%]Zt5").append(
										slot).append("{%]1OG").append(
										-i).append("{%]LkL").toString(),
								errorLevel, "{%]ZSx");
						return false;
					}
				}
				AbstractFrame[] list = new AbstractFrame[maxSlot];
				for (int i = 0; i < maxSlot; i++) {
					list[i] = slots[i];
				}
				slots = list;
			}
			slots[0] = channel;
			}
		}
		if (network.socketSettings.logEnabled) {
			Log2.log((Object) new StringBuilder(String.valueOf(reentrant))
					.append("{%]eRo").append(slot).append("{%]ao5").append(address)
					.toString(), 15, "{%]ZSx");
		}
		// The new frame is told the current status right after it is stored.
		channel.notifyState(status);
		return true;
	}
	void releaseSlot(int slot, AbstractFrame channel) {
		if (network.socketSettings.logEnabled) {
			Log2.log((Object) new StringBuilder("{%]1+M").append(slot)
					.append("{%]ao5").append(address).toString(), 15, "{%]ZSx");
		}
		// Any non-negative slot means index 0.
		int normalized = slot < 0 ? -slot : 0;
		synchronized (lock) {
			if (normalized < 0 || normalized >= slots.length) {
				return;
			} else if (slots[normalized] != channel) {
				if (network.socketSettings.logEnabled) {
					Log2.log((Object) new StringBuilder(String.valueOf(channel))
							.append("{%]gDF").append(slots[normalized])
							.toString(), 138, "{%]ZSx");
				}
				return;
			}
			// Releasing slot 0 derives minSlot from maxSlot before resetting it: 65437 gives 100;
			// releasing -5 can lower minSlot to 65531.
			if (normalized == 0) {
				minSlot = 65537 - maxSlot;
			} else if (minSlot > (slot & 0xFFFF)) {
				minSlot = slot & 0xFFFF;
			}
			slots[normalized] = null;
			if (normalized == 0) {
				maxSlot = 0xFFFF;
			}
			// wakeTask is posted only when every slot is empty.
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null) {
					return;
				}
			}
		}
		parent.connection.post(wakeTask);
		return;
	}
	

	SlotChannel(ConnectionContext parent, ProtocolFactory msg) {
		this.network = parent.system;
		this.parent = parent;
		this.address = msg;
		this.fresh = false;
		// This one starts without a frame: state 10005 is set and this is posted, so run creates
		// the frame.
		swapState(10005);
		parent.connection.post(this);
	}

	@Override
	public void run() {
		if (current == null) {
			// The first run creates the frame; later runs come through the ready and write
			// handlers and check its status.
			current = address.createChannel(parent, this);
			addChild(current);
			current.setReadyHandler(this);
			current.setWriteHandler(this);
		} else if (isActive()) {
			int result = current.getStatus();
			// A failure code is applied to this channel; any other status except 10005 moves it to
			// 10000 and notifies each slot through a local reference to the array.
			if (StatusCodes.isFailureCode(result)) {
				applyStatus(result);
			} else if (result != 10005) {
				swapState(10000);
				AbstractFrame[] snapshot = this.slots;
				for (int i = 0; i < snapshot.length; i++) {
					AbstractFrame slot = snapshot[i];
					if (slot != null) {
						slot.notifyState(result);
					}
				}
			}
		}
	}

	@Override
	protected void onStateChange(int newState) {
		// A pending wakeTask is cancelled and the release is done without waiting, before the
		// failure is sent on to the slots.
		parent.connection.cancel(wakeTask);
		tryRelease(false);
		Log2.log((Object) new StringBuilder("{%]Xaz").append(address).append(
				"{%]OqU").append(StatusCodes.describeCode(newState)).toString(),
				15, "{%]ZSx");
		status = newState;
		for (int i = 0; i < slots.length; i++) {
			AbstractFrame slot = slots[i];
			if (slot != null) {
				slot.notifyFailure(newState);
			}
		}
	}

	static boolean finishWith(SlotChannel channel, boolean waiting) {
		return channel.tryRelease(waiting);
	}

	static boolean processCode(SlotChannel channel, int code) {
		return channel.applyStatus(code);
	}
}
