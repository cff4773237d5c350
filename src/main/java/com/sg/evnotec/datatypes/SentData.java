/*
 * Records the size in bits of one sent chunk and when it was sent.
 */
package com.sg.evnotec.datatypes;

public class SentData {
	public int dataSizeInBits;
	public long sentTime;
	
	
	public SentData(int dataSize, long sentTime) {
		super();
		this.dataSizeInBits = dataSize;
		this.sentTime = sentTime;
	}
}
