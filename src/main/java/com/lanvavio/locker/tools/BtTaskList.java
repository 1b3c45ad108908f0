/*
 * Keeps a first-in, first-out list of integer codes: addMethod appends, doNext reads the head
 * without removing it and hands it to getMethod, and popMethod drops the head.
 */
package com.lanvavio.locker.tools;

import java.util.ArrayList;
import java.util.List;

public class BtTaskList
{

	private MyBlueToothManager myBlueToothManager;
	private List<Integer> codeList = new ArrayList<Integer>();

	public BtTaskList(MyBlueToothManager myBlueToothManager)
	{
		super();
		this.myBlueToothManager = myBlueToothManager;
	}

	public void addMethod(int code)
	{
		codeList.add(code);
	}

	public void popMethod()
	{
		codeList.remove(0);
	}

	public void doNext()
	{
		// Throws IndexOutOfBoundsException on an empty list, as popMethod does.
		Integer code = codeList.get(0);
		getMethod(code);

	}

	private void getMethod(Integer code)
	{
		switch (code)
		{
		default:
			break;
		}
	}

}
