/*
 * Reads raw bytes from a serial link, frames them into checked packets and hands each one to a
 * second thread that interprets it. The reader thread first discards input until the link has been
 * quiet for one timer interval, then starts the analyzer and loops: makePacket joins stored
 * leftovers with the new bytes, checks header, mode byte, length and checksum, acknowledges the
 * frame and queues its payload by type. The analyzer drains that queue, reassembling RF data into
 * records for analyzeRF and routing setting and notification frames to the protocol object.
 * One-shot timers bound how long partial frames are kept and how long input is drained after an
 * error, and the ack timer sends a negative acknowledgement when it expires. cancel() stops both
 * loops and waits for the analyzer to finish.
 */
package co.kr.veldazo.ser.protocol;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Call start() once after construction; run() starts the analyzer thread, which Thread allows only
 * once, and cancel() discards it, so an instance is not reusable.
 */
class SerialReadThread extends Thread {
	private static final String TAG = SerialReadThread.class.getSimpleName();
    private static final boolean D = false;

    /**
     * Size of the read buffer mData passed to readSerial and of the packetData copy made in run().
     */
    private static final int PACKET_BUFFER_MAX_SIZE = 1024;
    /**
     * Byte totals GetDataForRF must accumulate in the matching serial state before passing data
     * on; for example in RS_READ_OEMDATA, 20 bytes then 28 bytes reach 48 and are analyzed
     * together.
     */
    private static final int REGION_GET_PACKET_SIZE = 48;
    private static final int REGION_SET_PACKET_SIZE = 32;
    private static final int UPDATE_FW_BEGIN_PACKET_SIZE = 64;
    private static final int UPDATE_FW_PACKET_SIZE = 16;
    private static final int UPDATE_FW_END_PACKET_SIZE = 16;
    /**
     * Threshold for the register states, and also the length a notification frame must exceed in
     * GetDataForBBNotification.
     */
    private static final int POWER_SET_PACKET_SIZE = 8;
   
    /**
     * Results of makePacket; run() treats any value below SUCCESS_MAKE_PACKET as an error and
     * drains input until the ack timer fires.
     */
    private static final int ERROR_CHECK_SUM = -0x01;
    private static final int ERROR_INDEX_RANGE = -0x02;
    private static final int ERROR_HEADER = -0x03;
    private static final int ERROR_MODE = -0x04;
    private static final int SUCCESS_MAKE_PACKET = 0x00;
    
    /**
     * Offsets in a whole notification frame: the command follows two header bytes, the mode byte
     * and two length bytes, then come its value and a return code.
     */
    private static final int SD_DATA_CMD_POS = 5;
    private static final int SD_DATA_VAL_POS = 6;
    private static final int SD_DATA_CMD_RET_POS = 7;
    
    private static final int TIMEOUT_BATT_UPDATE = 2500;
    
    /**
     * Command codes found at SD_DATA_CMD_POS of a notification frame.
     */
    private static final int SLED_NOTIFY_PRESS = 0x00;
	private static final int SLED_NOTIFY_RELEASE = 0x01;
	private static final int SLED_NOTIFY_BATTERY = 0x02;
	private static final int SLED_NOTIFY_MODE = 0x03;
	private static final int SLED_NOTIFY_INV_STATE = 0x05;
	private static final int SLED_NOTIFY_INV_OVERFLOW = 0x07;
	private static final int SLED_NOTIFY_RE_ACK = 0x08;
	
    protected static final int TIMER_HANDLER_MSG_ACK_TIMEOUT = 0x00;
    protected static final int TIMER_HANDLER_MSG_FLUSH_TIMEOUT = 0x01;
	protected static final int TIMER_HANDLER_MSG_BATTERY_TIMEOUT = 0x02;

	/**
	 * Queue tags chosen by makePacket from the frame's first header byte and used by the
	 * analyzer's run() to pick a handler.
	 */
	private static final int PACKET_TYPE_RF = 0x04;
	private static final int PACKET_TYPE_BB = 0x05;
	private static final int PACKET_TYPE_BB_NOTI = 0x06;

	/**
	 * Bytes of an incomplete frame kept between reads; the ack and clear timeouts and
	 * clearCollections discard them, so a frame must complete before one timer interval passes
	 * without new bytes.
	 */
	private CopyOnWriteArrayList<byte[]> mRemainPacketDataList;	//used by makePacket()
	
	private SerProtocol mSerial;
	/**
	 * One-shot timer re-armed whenever a partial frame is stored or bytes arrive during an error
	 * drain; its expiry runs ackTimeout.
	 */
	private TimerTask mAckTimerTask;
    private Timer mAckTimer;
    
    /**
     * Re-armed by each read that returns data during the initial flush; expiry ends the flush
     * through clearTimeout.
     */
    private TimerTask mClearTimerTask;
    private Timer mClearTimer;
    
    /**
     * Delay for both timers in milliseconds, fixed at construction by getTimerInterval.
     */
    private int mTimerInterval;
    /**
     * Volatile because ackTimeout sets it false on the timer's thread while run() polls it in the
     * error drain.
     */
    private volatile boolean mAckClearBuffer;
   
    /**
     * Set true when run() begins the flush; clearTimeout sets it false on the timer thread to end
     * it.
     */
    private volatile boolean mClearBuffer;
    
    private boolean mUserMode;
    
    /**
     * Reused for every readSerial call; run() copies from it before framing.
     */
    private byte[] mData;
    
    /**
     * Raised by run() only after the flush and lowered by cancel(); cancel() lowers mIsFlush too,
     * so a cancel during the flush ends it and keeps the analyzer from being started.
     */
    private volatile boolean mIsLoop;
    private volatile boolean mIsFlush;
    
    private PacketAnalyzerThread mPacketAnalyzerThread;



	 /**
	  * Consumer half of the pipeline: makePacket appends to its queue from the reader thread and
	  * this thread removes entries in order, keeping its own RF reassembly state apart from the
	  * reader's leftovers.
	  */
	 private class PacketAnalyzerThread extends Thread {

	        private static final int MINIMUM_PACKET_SIZE = 8;
	        /**
	         * Sizes of the two special eight-byte records recognised after the last whole RF
	         * record.
	         */
	        private static final int ABORT_PACKET_SIZE = 8;
	        private static final int START_PACKET_SIZE = 8;
	        
	    	/**
	    	 * RF bytes not yet forming a whole record, carried from one queue entry to the next;
	    	 * clearCollections empties it.
	    	 */
	    	private CopyOnWriteArrayList<byte[]> mRemainRFDataList;
	    	/**
	    	 * Written by addPacket on the reader thread and read by run() here;
	    	 * CopyOnWriteArrayList lets run() iterate a snapshot while new entries are added.
	    	 */
	    	private CopyOnWriteArrayList<Packet> mPacketQueue;
	    	private volatile boolean mAnalyzerLoop;
	        /**
	         * When true, the next abort record found in RF data is dropped instead of analyzed and
	         * the flag is cleared; an overflow notification with value 0 sets it.
	         */
	        private boolean mIgnoreAbort;

	    	/**
	    	 * Queue entry pairing a PACKET_TYPE_* tag with its own copy of the bytes.
	    	 */
	    	private class Packet {
	        	protected int mType;
	        	protected byte[] mPacket;
	        }
	    	
	        /**
	         * Leaves the thread unstarted; the outer run() starts it after the flush.
	         */
	        public PacketAnalyzerThread() {
	    		LogUtil.log(3, false, TAG, "PacketAnalyzerThread");
	    		mRemainRFDataList = new CopyOnWriteArrayList<byte[]>();
	    		mPacketQueue = new CopyOnWriteArrayList<Packet>();
	    		mAnalyzerLoop = true;

	            setIgnoreAbort(false);
	    	}
	    	/**
	    	 * Reached through clearCollections, which can run on either thread; it empties the
	    	 * reassembly leftovers and drops packets still queued.
	    	 */
	    	public void clearDataList() {
	    		if (mRemainRFDataList != null) {
	    			mRemainRFDataList.clear();
	    		}
	    		if (mPacketQueue != null) {
	    			mPacketQueue.clear();
	    		}
	    	}

	        public void resetIgnoreAbort() {

	            LogUtil.log(3, false, TAG, "PacketAnalyzerThread resetIgnoreAbort");
	            mIgnoreAbort = false;
	        }
	        
	        private synchronized void setIgnoreAbort(boolean ignore) {
	        	mIgnoreAbort = ignore;
	        }
	        
	        private synchronized boolean getIgnoreAbort() {
	        	return mIgnoreAbort;
	        }
	                
			@Override
	        public void run() {
				// The thread spins on the queue until cancel() clears mAnalyzerLoop. The constructor
				// sets it, so a cancel() made before this thread runs still ends the loop.
				while (mAnalyzerLoop) {
					if (mPacketQueue != null && mPacketQueue.size() > 0) {
						// Iterates a snapshot, so packets added during the pass wait for the next
						// pass; each handled entry is then removed by identity, since Packet does
						// not override equals.
						for (Packet p : mPacketQueue) {
							switch (p.mType) {
							case PACKET_TYPE_RF:
								GetDataForRF(p.mPacket);
								break;
							case PACKET_TYPE_BB:
								GetDataForBB(p.mPacket);
								break;
							case PACKET_TYPE_BB_NOTI:
								GetDataForBBNotification(p.mPacket);
								break;
							default:
								break;
							}
							mPacketQueue.remove(p);
						}
					}
				}
			}
	        
	        /**
	         * In register, OEM and firmware states it buffers bytes until a state-specific total
	         * is reached and passes all of them to analyzeRF as one block; in other states it
	         * splits the joined bytes into length-prefixed records, handles a trailing abort or
	         * start record, and keeps the rest for the next call.
	         */
	        private void GetDataForRF(byte[] packet) {
	        	int nRFReceive = packet.length;
	            // OEM process (region get / region set)
	            if (  (mSerial.GetState() == Constants.RS_READ_OEMDATA) 
                       || (mSerial.GetState() == Constants.RS_WRITE_OEMDATA) ) {

	                if( mSerial.GetState() == Constants.RS_READ_OEMDATA ) {
	                    int length = 0;

	                    byte[] oemData = new byte[nRFReceive]; 
	                    System.arraycopy(packet, 0, oemData, 0, nRFReceive);
	                    // The copy is added only to measure the total; below the threshold it
	                    // stays stored and the call ends.
	                    mRemainRFDataList.add( oemData );

	                    for( int i = 0; i < mRemainRFDataList.size(); i++) {
	                        byte[] tempData = mRemainRFDataList.get(i);
	                        length += tempData.length;
	                    }

	                    if( length < REGION_GET_PACKET_SIZE ) {
	                        return;
	                    } else {
	                        // Drop the just-added copy so these bytes are not counted twice when
	                        // packet is appended after the leftovers below.
	                        mRemainRFDataList.remove(mRemainRFDataList.size() - 1); // remove bulk data for make a packet
	                    }

	                } else if( mSerial.GetState() == Constants.RS_WRITE_OEMDATA ) {
	                    int length = 0;

	                    byte[] oemData = new byte[nRFReceive]; 
	                    System.arraycopy(packet, 0, oemData, 0, nRFReceive);
	                    mRemainRFDataList.add( oemData );

	                    for( int i = 0; i < mRemainRFDataList.size(); i++) {
	                        byte[] tempData = mRemainRFDataList.get(i);
	                        length += tempData.length;
	                    }

	                    // Same accumulate-then-release rule as the read branch, with a 32-byte
	                    // threshold.
	                    if( length < REGION_SET_PACKET_SIZE ) {
	                        return;
	                    } else {
	                        mRemainRFDataList.remove(mRemainRFDataList.size() - 1); // remove bulk data for make a packet
	                    }

	                }
	            }

	            // power set states
	            if (  (mSerial.GetState() == Constants.RS_READ_REGISTER)
	                    || (mSerial.GetState() == Constants.RS_WRITE_REGISTER) ) {
	                // Register reads and writes follow the same rule with an 8-byte threshold.
	                int length = 0;

	                byte[] oemData = new byte[nRFReceive]; 
	                System.arraycopy(packet, 0, oemData, 0, nRFReceive);
	                mRemainRFDataList.add( oemData );

	                for( int i = 0; i < mRemainRFDataList.size(); i++) {
	                    byte[] tempData = mRemainRFDataList.get(i);
	                    length += tempData.length;
	                }

	                if( length < POWER_SET_PACKET_SIZE ) {
	                    return;
	                } else {
	                    mRemainRFDataList.remove(mRemainRFDataList.size() - 1); // remove bulk data for make a packet
	                }

	            }

                // firmware update states (begin / data / end)
                if (  (mSerial.GetState() == Constants.RS_UPDATE_FW_BEGIN) 
                        || (mSerial.GetState() == Constants.RS_UPDATE_FW) 
                        || (mSerial.GetState() == Constants.RS_UPDATE_FW_END) ) {

                    // Each firmware phase has its own threshold: 64 bytes to begin, 16 for data
                    // and 16 to end.
                    if( mSerial.GetState() == Constants.RS_UPDATE_FW_BEGIN ) {
                        int length = 0;

                        byte[] oemData = new byte[nRFReceive]; 
                        System.arraycopy(packet, 0, oemData, 0, nRFReceive);
                        mRemainRFDataList.add( oemData );

                        for( int i = 0; i < mRemainRFDataList.size(); i++) {
                            byte[] tempData = mRemainRFDataList.get(i);
                            length += tempData.length;
                        }

                        if( length < UPDATE_FW_BEGIN_PACKET_SIZE ) {
                            return;
                        } else {
                            mRemainRFDataList.remove(mRemainRFDataList.size() - 1); // remove bulk data for make a packet
                        }

                    } else if( mSerial.GetState() == Constants.RS_UPDATE_FW ) {
                        int length = 0;

                        byte[] oemData = new byte[nRFReceive]; 
                        System.arraycopy(packet, 0, oemData, 0, nRFReceive);
                        mRemainRFDataList.add( oemData );

                        for( int i = 0; i < mRemainRFDataList.size(); i++) {
                            byte[] tempData = mRemainRFDataList.get(i);
                            length += tempData.length;
                        }

                        if( length < UPDATE_FW_PACKET_SIZE ) {
                            return;
                        } else {
                            mRemainRFDataList.remove(mRemainRFDataList.size() - 1); // remove bulk data for make a packet
                        }

                    } else if( mSerial.GetState() == Constants.RS_UPDATE_FW_END ) {
                        int length = 0;

                        byte[] oemData = new byte[nRFReceive]; 
                        System.arraycopy(packet, 0, oemData, 0, nRFReceive);
                        mRemainRFDataList.add( oemData );

                        for( int i = 0; i < mRemainRFDataList.size(); i++) {
                            byte[] tempData = mRemainRFDataList.get(i);
                            length += tempData.length;
                        }

                        if( length < UPDATE_FW_END_PACKET_SIZE ) {
                            return;
                        } else {
                            mRemainRFDataList.remove(mRemainRFDataList.size() - 1); // remove bulk data for make a packet
                        }

                    }
                }

	            // Add remain data saved before
	            int remainRFDataLength = 0;
	            
	            if (mRemainRFDataList.size() > 0) {
	            	for (byte[] data : mRemainRFDataList) {
	            		remainRFDataLength += data.length;
	            	}
	            	// nRFReceive becomes leftovers plus the new packet; for example 3 stored bytes
	            	// and a 10-byte packet give 13.
	            	nRFReceive += remainRFDataLength;
	            }
	            
	            byte[] nAccByte = new byte[nRFReceive];
	            if (remainRFDataLength > 0) {
	            	int dataCount = 0;
		            for (byte[] data : mRemainRFDataList) {
		            	System.arraycopy(data, 0, nAccByte, dataCount, data.length);
		            	dataCount += data.length;
		            }
		            
		            // The new bytes go after the leftovers; nRFReceive minus remainRFDataLength
		            // equals packet.length.
		            System.arraycopy(packet, 0, nAccByte, remainRFDataLength, nRFReceive-remainRFDataLength);
		            
		            // Everything stored is now inside nAccByte, so the list is emptied before
		            // anything new is kept.
		            mRemainRFDataList.clear();
	            } else {
		            System.arraycopy(packet, 0, nAccByte, 0, nRFReceive);
	            }
	            
	            int pkt_len = 0;
	            int pointer = 0;
	            
	            // OEM states pass the accumulated data through as one packet
	            switch (mSerial.GetState()) {
	            case Constants.RS_READ_REGISTER:
	            case Constants.RS_WRITE_REGISTER:
	            case Constants.RS_READ_OEMDATA:
	            case Constants.RS_WRITE_OEMDATA:
	            case Constants.RS_UPDATE_FW_BEGIN:
	            case Constants.RS_UPDATE_FW:
	            case Constants.RS_UPDATE_FW_END:
	            	analyzeRFData(nAccByte);
	        		return;
	        	default:
	        		break;
	            }

	            
	            // Fewer than six bytes cannot hold the length field read at offset 5, so all of
	            // them are kept for later.
	            if (nRFReceive > 5) {
	            	for (pointer = 0; pointer < nRFReceive - 5; pointer += pkt_len) { 
	            		// Record length is the value Utils.integer2 reads at offset 5, times four,
	            		// plus eight; a value of 3 gives a 20-byte record.
	            		pkt_len = Utils.integer2(nAccByte, pointer+5)*4 + 8;
	            		// An incomplete trailing record stops the split with pointer at its first
	            		// byte, so it is kept below.
	            		if (nRFReceive < pointer+pkt_len) {
	            			break;
	            		}	            		
	            		
	            		byte[] RFData = new byte[pkt_len];
	            		System.arraycopy(nAccByte, pointer, RFData, 0, pkt_len);
	            		analyzeRFData(RFData);
	            	} 
	            	// With at least eight bytes left, an abort record is forwarded or, after an
	            	// overflow notification, consumed silently once; a start record is skipped.
	            	// Either way pointer moves past it.
	            	if ((nRFReceive - pointer >= ABORT_PACKET_SIZE)) { 
	            		if (isImpinjAbortStopPacket(nAccByte, pointer)) {
	            			if (getIgnoreAbort()) {
	            				setIgnoreAbort(false);
	            			} else {
	            				byte[] RFData = new byte[ABORT_PACKET_SIZE];
    	                		System.arraycopy(nAccByte, pointer, RFData, 0, ABORT_PACKET_SIZE);
            					analyzeRFData(RFData);
	            			}            			            			
	                		pointer += ABORT_PACKET_SIZE;
	            		} else if (isImpinjStartPacket(nAccByte, pointer)) { 
	                		pointer += START_PACKET_SIZE;
	                	}
	            	}
	            	
	            	// Whatever remains, such as a partial record, waits in mRemainRFDataList for
	            	// the next RF entry.
	            	if (pointer < nRFReceive) {
	            		byte[] remainRFData = new byte[nRFReceive - pointer];
		            	System.arraycopy(nAccByte, pointer, remainRFData, 0, nRFReceive - pointer);
		            	mRemainRFDataList.add(remainRFData);                                	
	            	}
	            } else { 
	            	mRemainRFDataList.add(nAccByte);
	            }
	        }
            
	        /**
	         * Setting frames need no reassembly; the whole frame goes to analyzeSD.
	         */
	        private void GetDataForBB(byte[] packet) {
	        	int nReceive = packet.length;
        		LogUtil.log(3, false, TAG, "nReceive = "+nReceive);	        		

        		analyzeBBData(packet);
			}
	        
	        /**
	         * Notification frames arrive whole, header included, and must be longer than
	         * POWER_SET_PACKET_SIZE, which also keeps offsets 5 to 7 in range.
	         */
	        private void GetDataForBBNotification(byte[] packet) {
	        	int nReceive = packet.length;

        		LogUtil.log(3, false, TAG, "nReceive = "+nReceive);
        		if (nReceive > POWER_SET_PACKET_SIZE) {
					
					// Value 0 with return code 0 goes to indyPress, value 1 with return code 0 to
					// mBc.triggerPress(); other combinations are ignored. Release below follows
					// the same split.
					if (packet[SD_DATA_CMD_POS] == SLED_NOTIFY_PRESS) {
						if (packet[SD_DATA_VAL_POS] == 0x00 && packet[SD_DATA_CMD_RET_POS] == 0x00)
						{
							if (mSerial != null) {
								mSerial.indyPress();
							}
						} else if (packet[SD_DATA_VAL_POS] == 0x01 && packet[SD_DATA_CMD_RET_POS] == 0x00) {
							if (mSerial != null && mSerial.mBc != null) {
								mSerial.mBc.triggerPress();
							}
						}
					} else if (packet[SD_DATA_CMD_POS] == SLED_NOTIFY_RELEASE) {
						if (packet[SD_DATA_VAL_POS] == 0x00 && packet[SD_DATA_CMD_RET_POS] == 0x00) 
						{
							if (mSerial != null) {
								mSerial.indyRelease();
							}
						} else if (packet[SD_DATA_VAL_POS] == 0x01 && packet[SD_DATA_CMD_RET_POS] == 0x00) {
							if (mSerial != null && mSerial.mBc != null) {
								mSerial.mBc.triggerRelease();
							}
						}
					} else if (packet[SD_DATA_CMD_POS] == SLED_NOTIFY_BATTERY) {
						int level = packet[SD_DATA_VAL_POS];
						if (mSerial != null)
						{
	    				  mSerial.batteryChanged(packet[SD_DATA_VAL_POS]);	  
	    			  }    			  
	    			  // A level of 7 or lower during an inventory posts MSG_INV_STOP to the serial
	    			  // handler, which stops the inventory.
	    			  if (level <= SDConsts.LOW_BATTERY_PERCENT && 
	    					  mSerial.GetState() == Constants.RS_INVENTORY && mSerial != null && mSerial.mSerialHandler != null)
	    			  {
	    				  mSerial.mSerialHandler.obtainMessage(SerProtocol.MSG_INV_STOP, 0, 0).sendToTarget();
	    			  }	    			     			  
					} else if (packet[SD_DATA_CMD_POS] == SLED_NOTIFY_MODE) {
						
                            if (packet[SD_DATA_VAL_POS] == 0x00) {
                            
	    					  if (mSerial != null) {
	    						  mSerial.modeChanged(0);
	    					  }
                            } else if (packet[SD_DATA_VAL_POS] == 0x01) {
	    					  if (mSerial != null) {
	    						  mSerial.modeChanged(1);
	    					  }
                            }
                        
					} else if (packet[SD_DATA_CMD_POS] == SLED_NOTIFY_INV_STATE ) {
						
						// Drops reader leftovers, RF leftovers and the queue; run() still
						// dispatches the packets in the snapshot it is iterating, since clearing
						// the list does not change a snapshot already taken.
						clearCollections();
						
						if (mSerial != null) {
							mSerial.sledInventoryStateChanged(packet[SD_DATA_VAL_POS]);
						}
					} else if (packet[SD_DATA_CMD_POS] == SLED_NOTIFY_INV_OVERFLOW ) {
						
						// Value 0 arms the one-shot abort suppression used in GetDataForRF, value
						// 1 disarms it.
						if (packet[SD_DATA_VAL_POS] == 0x00) {
                            setIgnoreAbort(true);
						} if (packet[SD_DATA_VAL_POS] == 0x01) {
	    					setIgnoreAbort(false);
						}
					} else if (packet[SD_DATA_CMD_POS] == SLED_NOTIFY_RE_ACK)    		{
						mSerial.writeLatestAck();
					}
        		}
			}
	        
	        /**
	         * Matches a fixed eight-byte pattern at ptr, with one position accepting either of two
	         * values; the caller has already checked that eight bytes remain.
	         */
	        private boolean isImpinjAbortStopPacket(byte[] data, int ptr) {
	        	if (data[ptr] == (byte)0x40 && data[ptr+1] == (byte)0x03 && data[ptr+2] == (byte)0xBF && 
	        			data[ptr+3] == (byte)0xFC && data[ptr+4] == (byte)0xBF && data[ptr+5] == (byte)0xFC && 
	        			(data[ptr+6] == (byte)0xBF || data[ptr+6] == (byte)0xBE) && data[ptr+7] == (byte)0xFC) { 
	        		return true;
	        	}    
	        	return false;
	        }
	        
	        /**
	         * Matches a fixed eight-byte start pattern at ptr; only called when eight bytes
	         * remain.
	         */
	        private boolean isImpinjStartPacket(byte[] data, int ptr) {
	        	if (data[ptr] == 0x00 && data[ptr+1] == 0x00 && data[ptr+2] == 0x09 && 
	        			data[ptr+3] == 0x00 && data[ptr+4] == 0x00 && data[ptr+5] == 0x00 && 
	        			data[ptr+6] == 0x00 && data[ptr+7] == 0x00) { 
	        		return true;
	        	}    
	        	return false;
	        }

	        private void analyzeRFData(byte[] packet) {			
	        	synchronized (packet) {
	        		mSerial.analyzeRF(packet);
	        	}        	
	        }

	        private void analyzeBBData(byte[] packet) {
	        	synchronized (packet) {
	        		mSerial.analyzeSD(packet);
	        	}        	
	        }

	        /**
	         * Copies the bytes so the reader may reuse or keep its own arrays; null is ignored.
	         * Called from the reader thread through makePacket.
	         */
	        protected synchronized void addPacket(int packetType, byte[] packet) {
	        	if (packet == null) {
	        		return;
	        	}
	        	Packet p = new Packet();
	        	p.mType = packetType;
	        	p.mPacket = new byte[packet.length];
	        	System.arraycopy(packet, 0, p.mPacket, 0, packet.length);
	        	mPacketQueue.add(p);	        	
	        }
	        
	        /**
	         * Only stops the loop; the outer cancel() then joins this thread.
	         */
	        protected void cancel() {
	        	mAnalyzerLoop = false;
	        }
	    }

        /**
         * A null protocol is only logged, and run() then returns at once. The analyzer is created
         * here but started only after the flush in run().
         */
        public SerialReadThread(SerProtocol serial, Handler handler) {
            super();

            if( serial == null ) {
                LogUtil.log(0, true, TAG, "serial is null");
            }

            mSerial = serial;
            mTimerInterval = getTimerInterval();
            mAckClearBuffer = false;
            
            mClearBuffer = false;
            // mIsFlush starts true so the flush loop runs; cancel() lowering it aborts both the
            // flush and the start of the analyzer.
            mIsFlush = true;
            mRemainPacketDataList = new CopyOnWriteArrayList<byte[]>();
            mPacketAnalyzerThread = new PacketAnalyzerThread();            
            mPacketAnalyzerThread.setName("PacketAnalyzerThread");
			mPacketAnalyzerThread.setPriority(Thread.MAX_PRIORITY);
            clearCollections();
            
            mData = new byte[PACKET_BUFFER_MAX_SIZE];
        }
        
        /**
         * Synchronized with run()'s start block, so the analyzer is either started before it is
         * cancelled and joined, or never started. The reader loop is not joined; it exits at its
         * next check of mIsLoop.
         */
        public synchronized void cancel() {
        	mIsLoop = false;
        	mIsFlush = false;
        	
    		if (mPacketAnalyzerThread != null) {
    			try {
    				mPacketAnalyzerThread.cancel();
    				if (mPacketAnalyzerThread.isAlive()) {
						// Waits until the analyzer's loop sees its flag cleared and its run()
						// returns.
						mPacketAnalyzerThread.join();
					}
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}			
    			// Once null, makePacket drops further bytes and resetIgnoreAbort does nothing.
    			mPacketAnalyzerThread = null;
    		}    
    		
        }
        
        public void resetIgnoreAbort() {        	
        	if (mPacketAnalyzerThread != null) {
        		mPacketAnalyzerThread.resetIgnoreAbort();
        	}        	
        }

        public void run() {

            if( mSerial == null ) {
                LogUtil.log(0, true, TAG, "mSerial is null");
                return;
            }
            
            int nReceive = 0;

            // Discard data received initially
            LogUtil.log(3, false, TAG, "read buffer flush");
            
            // Flush phase: each read that returns data re-arms the clear timer, so the loop ends
            // once the link has been silent for one timer interval, or when cancel() lowers
            // mIsFlush.
            mClearBuffer = true;
            startClearTimer();
            
            do {
            	 nReceive = mSerial.readSerial(mData);
            	 if (nReceive > 0) {
            		 startClearTimer();
            	 }
            	 
            } while (mClearBuffer && mIsFlush);
            stopClearTimer();
            
            // Drops anything stored during the flush so framing starts empty.
            clearCollections();
            
            LogUtil.log(3, false, TAG, "Enter SerialReadThread loop");
            
            // cancel() holds the same lock, so it cannot slip in between the check and the start.
            synchronized (this) {
            	if (!mIsFlush) return;
            	mIsLoop = true;
            	mPacketAnalyzerThread.start();
            }
            
            byte[] packetData = new byte[PACKET_BUFFER_MAX_SIZE]; 
            while (mIsLoop) {		
            	nReceive = mSerial.readSerial(mData);
				if (nReceive > 0) {
					System.arraycopy(mData, 0, packetData, 0, nReceive);
					
					/*Send to PacketAnalyzerThread from receiving data.*/					
					Utils.printReadByte(packetData, nReceive);
					// On a header, checksum or index error, drain: each read with data re-arms the
					// ack timer, and the loop ends when ackTimeout fires after one silent
					// interval, sending a negative ack, or when cancel() stops the thread. Bytes
					// read meanwhile are discarded.
					if (makePacket(packetData, nReceive) < SUCCESS_MAKE_PACKET) {
						mAckClearBuffer = true;
						startAckTimer();
						do {
							nReceive = mSerial.readSerial(mData);
							if (nReceive > 0) {
								startAckTimer();
							}			          				            	
				      	 } while (mAckClearBuffer && mIsLoop); //exit receive loop
					}
				}				
				 
            }
            // Cancels any pending ack timer so it cannot send a negative ack after the loop has
            // ended.
            stopAckTimer();
            clearCollections();
            LogUtil.log(3, false, TAG, "Escape SerialReadThread loop");
        }

        /**
         * <pre>
         * Make a data unit as such Header + CMD + Data Length + Data + Checksum
         * </pre>
         *
         * @param buffer mData that was received
         * @param length Number of transmitted data
         * @return Result msg
         */
        private int makePacket( byte[] buffer, int length ) {
        	// A pending partial-frame timeout is cancelled now that more bytes arrived; it is
        	// re-armed below if the frame is still incomplete.
        	stopAckTimer();
        	// cancel() may null the analyzer from another thread, so this call keeps its own
        	// reference and drops the bytes once it is gone.
        	PacketAnalyzerThread analyzer = mPacketAnalyzerThread;
        	if (analyzer == null) return SUCCESS_MAKE_PACKET;
            int nReceive = length;
            int remainDataLength = 0;

            // Add remain mData saved before
            if (mRemainPacketDataList.size() > 0) {
            	for (byte[] data : mRemainPacketDataList) {
            		remainDataLength += data.length;
            	}
            	// For example 4 stored bytes plus 9 new bytes give 13 to parse.
            	nReceive += remainDataLength;
            }
            
            byte[] nAccByte = new byte[nReceive];
            
            // Add remain mData saved before and current mData (buffer).
            // If remain mData is null, copy current mData (buffer).
            if (remainDataLength > 0) {
            	int dataCount = 0;
	            for (byte[] data : mRemainPacketDataList) {
	            	System.arraycopy(data, 0, nAccByte, dataCount, data.length);
	            	dataCount += data.length;
	            }
	            
	            System.arraycopy(buffer, 0, nAccByte, remainDataLength, nReceive-remainDataLength);
	            
	            mRemainPacketDataList.clear();
            } else {
	            System.arraycopy(buffer, 0, nAccByte, 0, nReceive);
            }
            
            // Six bytes are needed before the header, mode and both length bytes can be read.
            if( nReceive > 5 ) {
                int endPos = nReceive;
                int startPos = 0;
                int len = 0;
                int count = 0;
                int checksum = 0;

                // The body runs once: each path returns or breaks and startPos stays 0, so a call
                // parses at most one frame, starting at the first accumulated byte.
                while( true ) {
                    try {
                        // headers: 'C' '@' (RF), 'S' 'P' (setting), 'c' '`' (notification)
                        if ( ((nAccByte[startPos] != 67) || (nAccByte[startPos+1] != 64))
                                && ((nAccByte[startPos] != 83) || (nAccByte[startPos+1] != 80)) 
                                && ((nAccByte[startPos] != 99) || (nAccByte[startPos+1] != 96)) ) {
                        	
                        	
                            LogUtil.log(0, true, TAG, "header error");

                            return ERROR_HEADER;
                        }
                        // A mode byte other than 3 breaks out and reaches the final success
                        // return, so the accumulated bytes are dropped without a drain or negative
                        // ack.
                        if (nAccByte[startPos+2] != 3 ) {

                            LogUtil.log(0, true, TAG, "mode error");

                            break;
                        }

                        // Bytes 3 and 4 give the whole frame length, big-endian, header and
                        // checksum included; 0x00 0x14 means 20.
                        len = (int) (((nAccByte[startPos+3] & 0xff) * 256) + (nAccByte[startPos+4] & 0xff));

                        // The frame must fill the accumulated bytes exactly; with fewer or extra
                        // bytes everything is stored and the ack timer armed, so the call succeeds
                        // but nothing is queued until a later read completes it or the timeout
                        // discards it.
                        if ((startPos + len) != endPos) {
                        	//Add save remain mData 
                        	mRemainPacketDataList.add(nAccByte);
                        	startAckTimer(); 
                            return SUCCESS_MAKE_PACKET;
                        }
                        // Sum of every byte before the two checksum bytes, each taken unsigned.
                        checksum = 0;
                        for (count = 0; count < len - 2; count++) {
                            checksum += (int) (nAccByte[startPos + count] & 0xff);
                        }

                        String checksumStr = Integer.toHexString(checksum);
                        // Sums longer than four hex digits keep only the low four, so 0x1A2B3
                        // becomes a2b3 before it is compared with the big-endian value in the last
                        // two bytes.
                        if( checksumStr.length() > 4 ) {
                            checksumStr = checksumStr.substring(checksumStr.length()-4, checksumStr.length());
                            checksum = Utils.StrToInt(checksumStr, 16);
                        }

                        if( checksum != (int)(((nAccByte[startPos+len-2] & 0xff) * 256) + (nAccByte[startPos+len-1] & 0xff)) ) {
                            LogUtil.log(0, true, TAG, "checksum error");

                            return ERROR_CHECK_SUM;
                        }
                        
                        // The positive ack is sent before the payload is queued.
                        mSerial.writeSledAck(true);

                        byte[] unpackedData = null;
                        
                        // RF payload drops the five-byte head and the two checksum bytes, so len
                        // 20 yields 13 bytes copied from offset 5.
                        if (nAccByte[startPos] == 67) {
                            unpackedData = new byte[len - 7]; 
                        	System.arraycopy(nAccByte, startPos + 5, unpackedData, 0, len - 7);
                        	analyzer.addPacket(PACKET_TYPE_RF, unpackedData);
                        	return SUCCESS_MAKE_PACKET;
                        }
                        
                        // Setting and notification frames are queued whole, which is why the
                        // notification offsets count from the header.
                        unpackedData = new byte[len];
                        System.arraycopy(nAccByte, startPos, unpackedData, 0, len);
                        if (nAccByte[startPos] == 83) {
                        	analyzer.addPacket(PACKET_TYPE_BB, unpackedData);
                        	return SUCCESS_MAKE_PACKET;
                        } 
                        
                        if (nAccByte[startPos] == 99) {
                        	analyzer.addPacket(PACKET_TYPE_BB_NOTI, unpackedData);                        	                        	
                        }                        
                        return SUCCESS_MAKE_PACKET;
                    } catch( ArrayIndexOutOfBoundsException oi ) {
                        LogUtil.log(0, true, TAG, "index error");

                        return ERROR_INDEX_RANGE;
                    }

                }
            } else {
            	// Too short to check the header; stored and timed out like any partial frame.
            	mRemainPacketDataList.add(nAccByte);
            	startAckTimer();
            }

            return SUCCESS_MAKE_PACKET;
        }
        
        /**
         * Empties the reader's leftovers and, if the analyzer exists, its RF leftovers and queue.
         * Called from the constructor, from run() before and after the main loop, and from the
         * analyzer on an inventory-state notification, so it can run on either thread.
         */
        protected void clearCollections() {
        	LogUtil.log(3, false, TAG, "clearCollections");
            if (mRemainPacketDataList != null) {
            	mRemainPacketDataList.clear();
            }
        
            if (mPacketAnalyzerThread != null) {
            	mPacketAnalyzerThread.clearDataList();
            }
        }
        
        /**
         * Replaces any pending ack timer with a new one-shot Timer; each Timer has its own
         * background thread, so ackTimeout runs off the reader thread.
         */
        private void startAckTimer() {
        	stopAckTimer();
    		mAckTimerTask = new TimerTask() {			
    			@Override
    			public void run() {				
    				ackTimeout();
    			}
    		};
    		
    		mAckTimer = new Timer();
    		mAckTimer.schedule(mAckTimerTask, mTimerInterval);
        }
        
        /**
         * Cancelling discards a task that has not yet run; a task already running finishes.
         */
        private void stopAckTimer() {
	 		if (mAckTimer != null)
           	{
	             mAckTimer.cancel();
	             mAckTimer = null;
	        }
        }
        
        /**
         * Fires after one interval with no new bytes, whether a partial frame was stored or an
         * error drain is running: it ends the drain, discards the partial frame and sends a
         * negative ack.
         */
        private void ackTimeout()
        {
        	mAckClearBuffer = false;
        	mRemainPacketDataList.clear();
        	mSerial.writeSledAck(false);
        }
        
        /**
         * Same re-arm pattern as startAckTimer, used only during the initial flush.
         */
        private void startClearTimer() {
        	stopClearTimer();
    		mClearTimerTask = new TimerTask() {			
    			@Override
    			public void run() {				
    				clearTimeout();
    			}
    		};
    		
    		mClearTimer = new Timer();
    		mClearTimer.schedule(mClearTimerTask, mTimerInterval);
        }
        
        private void stopClearTimer() {
	 		if (mClearTimer != null)
           	{
	             mClearTimer.cancel();
	             mClearTimer = null;
	        }
        }
        
        /**
         * Ends the flush and drops any stored bytes.
         */
        private void clearTimeout()
        {
        	mClearBuffer = false;
        	mRemainPacketDataList.clear();
        }
        
        private boolean isTagData(byte[] data, int pointer) {
        	if (data[pointer] == 0x01 && 
        			data[pointer+1] == 0x12) {
        		return true;
        	}
        	return false;
        }
        
        private Handler mTimeoutHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			switch(msg.what)
    			{
    			case TIMER_HANDLER_MSG_ACK_TIMEOUT:
    				mAckClearBuffer = false;
    	        	mRemainPacketDataList.clear();
    	        	mSerial.writeSledAck(false);
    				LogUtil.log(0, true, TAG, "TIMER_HANDLER_MSG_ACK_TIMEOUT");
    				break;
    			case TIMER_HANDLER_MSG_FLUSH_TIMEOUT:
    				mClearBuffer = false;
    	        	mRemainPacketDataList.clear();
    	        		LogUtil.log(3, false, TAG, "TIMER_HANDLER_MSG_FLUSH_TIMEOUT");
    				break;
    			case TIMER_HANDLER_MSG_BATTERY_TIMEOUT:					
    				LogUtil.log(0, true, TAG, "TIMER_HANDLER_MSG_BATTERY_TIMEOUT");
    				break;
    			default:
    				break;
    			}
    			super.handleMessage(msg);
    		}
    	};
    	
    	/**
    	 * Returns 60 ms when Build.FINGERPRINT contains "user" anywhere, which matches userdebug
    	 * as well as user builds, and 500 ms otherwise; it also sets mUserMode as a side effect.
    	 */
    	private final int getTimerInterval(){
    		int TIMEOUT_ENG_MODE = 500;
        	int TIMEOUT_USER_DEBUG_MODE = 200;
        	int TIMEOUT_USER_REL_MODE = 60;

    		int interval = TIMEOUT_ENG_MODE;
        	mUserMode = false;
        	
            if (Build.FINGERPRINT.contains("user")) {
            	mUserMode = true;
            }

            if (mUserMode)
            {
            	interval = TIMEOUT_USER_REL_MODE;	
            }
    		return interval;
    	}
}
