package com.garvotra.util.generalutility.parsing;

import com.garvotra.common.DataRecord;
import com.garvotra.common.DataSet;
import com.garvotra.util.GeneralUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CSVReader is responsible for reading in a CSV file and parsing it into records.
 * A record is a grouping of column values and the records are broken up by new lines.
 * Column types are either headers or values.
 * Headers can be specified in the file or automatically generated as COLUMN_0, COLUMN_1, etc.
 * In the event that values are specified by a double-quoted string, that double-quoted string may contain commas or
 * new lines. In this case, a doubled double quote is read as a single double quote.
 */
public class CSVReader
{
	private GeneralUtility util;
	
	//Constructor
	public CSVReader(GeneralUtility parentUtility)
	{
		util = parentUtility;
	}
	
	//States
	private static final int BEGIN_STRING = 0;
	private static final int IN_STRING = 1;
	private static final int DOUBLE_QUOTE_IN_DOUBLE_QUOTE_STRING = 2;
	private static final int IN_DOUBLE_QUOTE_STRING = 3;
	private static final int OUT_OF_STRING = 4;
	private static final int END_OF_ROW = 5;
	
	//Members: build up as we read in the CSV file
	private DataSet records;
	private List<String> headers;
	
	/**
	 * Reads the given CSV file line by line using buffered input.
	 * @param csvFile The CSV file to read in
	 * @param hasHeaderRow True if the first row of the file contains only headers
	 * @return The DataSet generated from the CSV file
	 * @throws IOException If there is an I/O issue
	 */
	public DataSet readFile(File csvFile,
	                        boolean hasHeaderRow) throws IOException
	{
		// Checked before opening so a missing file or directory throws, not merely logging.
		if (!csvFile.exists() || csvFile.isDirectory())
		{
			throw new FileNotFoundException("Non-existent file or is directory:"+csvFile.getAbsolutePath());
		}
		
		//Open the file for reading
		String text = "";
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(csvFile));
			String line = in.readLine();
			while (line != null)
			{
				// readLine drops "\r", so every line ends with "\n", including the last.
				text += line + "\n";
				line = in.readLine();
			}
		}
		catch (Exception e)
		{
			// Read errors are logged, not thrown; whatever text was read is still parsed.
			util.logError(e);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				//Ignore failures while closing the file
			}
		}
		
		//Parse the text that was read in and return it as a DataSet
		return parseText(text, hasHeaderRow);
	}

	/**
	 * Parses the given inputString to convert it into a DataSet of DataRecords.
	 * @param inputString The string to parse
	 * @param hasHeaderRow True if the first row of the input string is expected to be a row containing only headers, false if no specified headers exist
	 * @return The DataSet of records found in the given inputString
	 * @throws IOException If there is a formatting error in the file, or an IO issue
	 */
	public DataSet parseText(String inputString, boolean hasHeaderRow) throws IOException
	{
		//Set the beginning state variables
		records = new DataSet();
		List<String> rowValues = new ArrayList<String>();
		int state = BEGIN_STRING;
		String currentToken = "";
		headers = null;

		//Iterate through all the characters in the inputString
		int i = 0;
		// Parsing stops early if the session asks to stop, returning the records found so far.
		while (i < inputString.length() && !util.getSession().shouldStopScraping())
		{
			//Wait for a breakpoint to occur if one is currently active
			util.waitForBreakpoint();

			//Retrieve the next character in the input string
			char curChar = inputString.charAt(i);

			//Handle the current character based on the current state
			switch (state)
			{
				case BEGIN_STRING:
					if (curChar == '\"')
					{
						state = IN_DOUBLE_QUOTE_STRING;
						i++; //Skip the current character
					}
					else
					{
						// i is not advanced, so the same character is handled again in IN_STRING;
						// an empty field before a comma works this way.
						state = IN_STRING;
						//Do NOT increment i: we must process curChar again in the next state
					}
					break;

				case IN_STRING:
					if (curChar == '\r' || //End of line, newline, or carriage return
							curChar == '\n')
					{
						i++; //Skip the current character
						state = END_OF_ROW;
					}
					else if (curChar == ',') //Out of string
					{
						state = OUT_OF_STRING;
					}
					else //Non special character, so add it to the current token
					{
						i++; //Skip the current character
						currentToken += curChar;
					}
					break;

				case DOUBLE_QUOTE_IN_DOUBLE_QUOTE_STRING:
					// "" inside quotes gives one quote, e.g. "a""b" reads as a"b.
					if (curChar == '\"') //Escaped double quote, so append it to the current token and go back into a double-quote string state
					{
						currentToken += '\"';
						state = IN_DOUBLE_QUOTE_STRING;
						i++; //Skip the current character
					}
					else
					{
						// The quoted field is closed; the character after it must be a comma or
						// line end, or OUT_OF_STRING throws.
						state = OUT_OF_STRING;
						//Do NOT increment i: we must process curChar again in the next state
					}
					break;

				case IN_DOUBLE_QUOTE_STRING:
					if (curChar == '\"') //Potential escape character or boundary character
					{
						i++; //Skip the current character
						state = DOUBLE_QUOTE_IN_DOUBLE_QUOTE_STRING;
					}
					else //Any other character just gets added into the current token, even special delimeters
					{
						i++; //Skip the current character
						currentToken += curChar;
					}
					break;

				case OUT_OF_STRING:
					if (curChar == '\r' || //End of line or newline
							curChar == '\n')
					{
						i++; //Skip the current character
						state = END_OF_ROW;
					}
					else if (curChar == ',') //Back to processing normal strings
					{
						i++; //Skip the current character
						rowValues.add(currentToken);
						currentToken = "";
						state = BEGIN_STRING;
					}
					else //Invalid format
					{
						throw new IOException("Invalid Comma Separated Values file format. Expected new line or ,");
					}
					break;

				case END_OF_ROW:
					//End of the row, add the last word to the list of words
					rowValues.add(currentToken);
					currentToken = "";

					//Add the DataRecord using the column words as keys to the match values
					if (rowValues.size() > 0)
					{
						addRecordToSet(rowValues, hasHeaderRow);
						rowValues = new ArrayList<String>();
					}

					//Move back into the beginning state to start the next row
					state = BEGIN_STRING;
					// "\r\n" ends one row, so its "\n" is skipped
					if (curChar == '\n' && inputString.charAt(i - 1) == '\r')
					{
						i++; //Skip the current character
					}
					break;

				default: //Should never occur
					throw new IllegalArgumentException("Text was formatted incorrectly and cannot be parsed");
			}
		}

		//If a row is still open when we finish reading the text, with or without
		//a final new line, then add its last value and the row to the set of records
		if (rowValues.size() != 0 || !currentToken.equals(""))
		{
			rowValues.add(currentToken);
			addRecordToSet(rowValues, hasHeaderRow);
		}

		//Return the DataSet of DataRecords that were read in from the inputString
		return records;
	}

	/**
	 * Adds a record to the set of parsed records, containing all the column values in colValues.
	 * You can optionally specify the inclusion of a header row in the file as the first row. If this is
	 * the first row in the file, that row is skipped and not added on to the records DataSet.
	 * @param colValues The list of column values for the record
	 * @param hasHeaderRow If true, a row of headers was included
	 * @throws IOException If a formatting error exists
	 * @see CSVReader#records
	 * @see CSVReader#headers
	 */
	private void addRecordToSet(List<String> colValues, boolean hasHeaderRow) throws IOException
	{
		//If the row to add is the header row, set the headers up and return without adding it to the record set
		if (hasHeaderRow && headers == null)
		{
			headers = colValues;
			return; //We don't need to actually enter the first row as a record in the records set
		}

		//If no headers exist yet, create headers as COLUMN_0, COLUMN_1, etc. based on the index of the column
		if (headers == null)
		{
			headers = new ArrayList<String>();
			for (int i = 0; i < colValues.size(); i++)
			{
				headers.add("COLUMN_" + i);
			}
		}

		//Generate the DataRecord from the given row data
		DataRecord record = new DataRecord();
		// Every row must have exactly as many fields as the headers, or parsing fails.
		if (headers.size() != colValues.size())
		{
			throw new IOException("Bad CSV formatting! Row values cannot be different lengths!\n" + headers + "\n" + colValues);
		}
		for (int i = 0; i < headers.size(); i++)
		{
			record.put(headers.get(i), colValues.get(i));
		}

		//Add the DataRecord to the record set
		records.addDataRecord(record);
	}
}
