/*
 * Wraps a MIDP record store as a list of strings, each saved as its platform-default bytes.
 * openRecStore must run before the read, add and delete methods, since they all use the shared rs
 * field, which starts null. Every failure is caught and printed to standard error rather than
 * thrown.
 */
package com.drasaria.midlet.rsf;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class RecordStoreFinanceGoogle 
{
	private RecordStore rs = null;
	private String REC_STORE;
	public RecordStoreFinanceGoogle(String recStore)
	{
		REC_STORE=recStore;
	}
	
	public void deleteAllRecord()
	{
		try
		{			
			RecordStore.deleteRecordStore(REC_STORE);
		}
		catch(Exception e)
		{
			db(e.toString());
		}
	}
	/**
	 * Rebuilds the store: copies the text of every record except recordId, deletes the whole
	 * store, reopens it empty and appends the kept strings in order, so the kept records are
	 * renumbered from 1.
	 */
	public void deleteRecord(int recordId)
	{
		Vector vectorRecords = new Vector();
		try
		{			
			for (int i = 1; i <= rs.getNumRecords(); i++)
			{				
				if(i!=recordId)
				{
					byte recData[] = rs.getRecord(i);
					String stringRecord = new String(recData);
					vectorRecords.addElement(stringRecord);
					recData = null;
				}
			}
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(REC_STORE);
			openRecStore();
			for (int i = 0; i < vectorRecords.size(); i++) 
			{
				String stringRecord = (String) vectorRecords.elementAt(i);
				addRecord(stringRecord);
			}
		}
		catch(Exception e)
		{
			db(e.toString());
		}
	}
	
	public String readRecord(int i)
	{	
		String stringRecord = null;
		byte recData[];
		try
		{			
			// An empty store, or an exception, leaves the result null.
			if (rs.getNumRecords() != 0)
			{
				recData = rs.getRecord(i);
				stringRecord = new String(recData);												
			}
		}
		catch(Exception e)
		{
			db(e.toString());
		}
		return stringRecord;
	}
	
	
	public Vector readRecords()
	{
		Vector vectorRecords = new Vector();
		try
		{
			for (int i = 1; i <= rs.getNumRecords(); i++) 
			{
				byte recData[] = rs.getRecord(i);
				String stringRecord = new String(recData);
				
				vectorRecords.addElement(stringRecord);
				recData = null;
			}
			return vectorRecords;
		}
		catch(Exception e)
		{				
				db(e.toString());
				// Callers get null instead of a partial list when any read fails.
				return null;
			}
	}
	
	
	public void addRecord(String str)
	{
		byte rec[] = str.getBytes();
		try
		{
			rs.addRecord(rec, 0, rec.length);
		}
		catch(Exception e)
		{
			db(e.toString());
		}
	}
	
	public void closeRecStore()
	{
		try
		{
			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			db(e.toString());
		}
	}
	
	public void openRecStore()
	{
		try
		{
			// Passing true creates the store if it does not exist yet.
			rs = RecordStore.openRecordStore(REC_STORE, true);
		}
		catch(Exception e)
		{
			db(e.toString());
		}
	}
	
	private void db(String str)
	{
		System.err.println("Msg: "+str);
	}
}
