package com.garvotra.util;

import com.belronia.MoveTo;
import com.belronia.Moved;
import com.belronia.NotMoved;
import com.garvotra.common.DataRecord;
import com.garvotra.common.DataSet;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.parsing.CSVReader;
import com.garvotra.util.generalutility.parsing.JSONObject;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.apache.http.cookie.Cookie;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class GeneralUtility {

	private ScrapingSession session;
	private ScrapingUtil sutil;
	private ThreadPoolExecutor threadExecutorPool;
	private List<Future<Object>> runningTasks;

	@Moved(ScrapingUtil.class)
	public DataRecord tidyDataRecord(ScrapeableFile scrapeableFile, DataRecord record, int flags, boolean ignoreLowerCase) {
		if (record == null)
			return null;
		DataRecord newRecord = new DataRecord();
		logDebug("Tidying DataRecord");
		for (Iterator it = record.keySet().iterator(); it.hasNext();) {
			Object key = it.next(), value = record.get(key);
			logDebug("Tidying value for key: " + key);
			// Copy the original value; replaced below if it gets tidied
			newRecord.put(key, value);
			if (!(value instanceof String)) {
				logDebug("Value wasn't a string, skipping");
				continue;
			}
			if (key instanceof String && !((String) key).toUpperCase().equals(key) && ignoreLowerCase) {
				logDebug("Key wasn't all uppercase, skipping");
				continue;
			}
			if (key.equals("DATARECORD")) {
				logDebug("Skipping DATARECORD");
				continue;
			}
			String updated = tidyString(scrapeableFile, (String) value, flags);
			newRecord.put(key, updated);
		}
		// Tidy up the original too
		for (Iterator it = record.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			Object newValue = newRecord.get(key);
			record.put(key, newValue);
		}
		return newRecord;
	}

	// Option flags: 1 = cookies, 2 = session variables
	@NotMoved
	public void saveScrapeState(String location) throws IOException {
		saveScrapeState(location, 3);
	}

	@NotMoved
	public void saveScrapeState(String location, int options) throws IOException {
		logDebug("Saving scrape state to: " + location);
		String state = saveScrapeStateToString(options);
		// Write to file using buffered writer
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(location));
			out.write(state);
		} catch (Exception e) {
			logException(e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	@NotMoved
	public String saveScrapeStateToString() {
		return saveScrapeStateToString(3);
	}

	@MoveTo(value = ScrapingSession.class, note = "Convert to use Base64 in SS")
	public String saveScrapeStateToString(int options) {
		logDebug("Saving scrape state to String");
		String result = "";
		// Test to see if jdom is in the path
		try {
			Class.forName("org.jdom.Document");
			// Build the XML using jdom
			try {
				// Root element
				Element root = new Element("session");
				Document document = new Document(root);
				// This is the formatter
				XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
				// Save cookies?
				if ((options & 1) != 0) {
					session.logDebug("Saving cookies");
					Element cookiesElement = new Element("cookies");
					Cookie[] cookies = session.getCookies();
					for (int i = 0; i < cookies.length && !session.shouldStopScraping(); i++) {
						Cookie cookie = cookies[i];
						Element cookieElement = new Element("cookie"), domain = new Element("domain"), name = new Element("name"), value = new Element("value");
						domain.setText(cookie.getDomain());
						name.setText(cookie.getName());
						value.setText(cookie.getValue());
						logDebug("Saving Cookie");
						logDebug("--Domain: " + domain.getText());
						logDebug("--Name: " + name.getText());
						logDebug("--Value:" + value.getText());
						cookieElement.addContent(domain);
						cookieElement.addContent(name);
						cookieElement.addContent(value);
						cookiesElement.addContent(cookieElement);
					}
					root.addContent(cookiesElement);
				}
				// Save session variables?
				if ((options & 2) != 0) {
					session.logDebug("Saving variables");
					Element vars = new Element("variables");
					for (Object rawKey : session.getScrapingSessionState().getVariables().keySet()) {
						// Element for the whole variable
						Element variable = new Element("variable");
						String key = (String) rawKey;
						Object val = session.getVariable(key);
						Element varKey = new Element("key");
						varKey.setText(key);
						variable.addContent(varKey);
						Element varValue = new Element("value");
						logDebug("Saving session variable");
						if (val instanceof String) {
							varValue.setAttribute("type", "string");
							varValue.setText((String) val);
						} else if (val instanceof Number) {
							if (val instanceof Integer)
								varValue.setAttribute("type", "integer");
							else if (val instanceof Long)
								varValue.setAttribute("type", "long");
							else if (val instanceof Float)
								varValue.setAttribute("type", "float");
							else if (val instanceof Double)
								varValue.setAttribute("type", "double");
							varValue.setText(val.toString());
						} else if (val instanceof Boolean) {
							varValue.setAttribute("type", "boolean");
							varValue.setText(String.valueOf(val));
						} else if (val instanceof Serializable) {
							varValue.setAttribute("type", "serialized");
							logDebug("Serializing value for key: " + key);
							// Serialize through a pipe and collect the bytes
							PipedOutputStream pipeOut = null;
							PipedInputStream pipeIn = null;
							ObjectOutputStream out = null;
							try {
								pipeOut = new PipedOutputStream();
								pipeIn = new PipedInputStream(pipeOut);
								out = new ObjectOutputStream(pipeOut);
								out.writeObject(val);
								out.close();
								int read;
								byte[] buffer = new byte[1024];
								byte[] bytes = new byte[0];
								while ((read = pipeIn.read(buffer)) >= 0 && !session.shouldStopScraping()) {
									// New array to hold the result
									byte[] temp = new byte[bytes.length + read];
									System.arraycopy(bytes, 0, temp, 0, bytes.length); // original
									System.arraycopy(buffer, 0, temp, bytes.length, read); // buffer
									// Now set bytes to the grown array
									bytes = temp;
								}
								varValue.setText(new BASE64Encoder().encode(bytes));
							} catch (Exception e) {
								varValue.setAttribute("type", "invalid");
								varValue.setText(e.getMessage());
							} finally {
								if (out != null)
									out.close();
								if (pipeIn != null)
									pipeIn.close();
								if (pipeOut != null)
									pipeOut.close();
							}
						} else {
							varValue.setAttribute("type", "invalid");
							varValue.setText(val.toString());
							logWarn("Unable to save session variable \"" + key + "\" as it is not serializable");
						}
						logDebug("--Type: " + varValue.getAttribute("type").getValue());
						logDebug("--Key: " + key);
						logDebug("--Value: " + varValue.getText());
						variable.addContent(varValue);
						vars.addContent(variable);
					}
					root.addContent(vars);
				}
				result = xmlOutputter.outputString(document);
			} catch (Exception e) {
				logException(e);
			}
		} catch (ClassNotFoundException e) {
			logException(e);
		}
		return result;

	}

	@NotMoved
	public void loadScrapeState(String location) throws IOException {
		loadScrapeState(location, 3);
	}

	@NotMoved
	public void loadScrapeState(String location, int options) throws IOException {
		logDebug("Loading scrape state from: " + location);
		String xml = "";
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(location));
			String line = in.readLine();
			while (line != null) {
				xml += line;
				line = in.readLine();
			}
		} finally {
			if (in != null)
				in.close();
		}
		loadScrapeStateFromString(xml, options);
	}

	@NotMoved
	public void loadScrapeStateFromString(String xml) {
		loadScrapeStateFromString(xml, 3);
	}

	@MoveTo(value = ScrapingSession.class, note = "Convert to use Base64 in SS")
	public void loadScrapeStateFromString(String xml, int options) {
		logDebug("Loading scrape state from String");
		try {
			Class.forName("org.jdom.Document");
			Document document = null;
			try {
				SAXBuilder builder = new SAXBuilder();
				// Don't resolve external entities
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				document = builder.build(new StringReader(xml));
				Element root = document.getRootElement();
				// Load cookies
				if ((options & 1) != 0) {
					session.logDebug("Loading cookies");
					Element cookiesRoot = root.getChild("cookies");
					if (cookiesRoot != null) {
						List<Element> cookies = cookiesRoot.getChildren("cookie");
						for (Element cookie : cookies) {
							String domain = cookie.getChild("domain").getText(), name = cookie.getChild("name").getText(), value = cookie.getChild("value").getText();
							logDebug("Setting Cookie");
							logDebug("--Domain: " + domain);
							logDebug("--Name: " + name);
							logDebug("--Value:" + value);
							session.setCookie(domain, name, value);
						}
					}
				}
				// Load session variables
				if ((options & 2) != 0) {
					session.logDebug("Loading variables");
					Element variablesRoot = root.getChild("variables");
					if (variablesRoot != null) {
						List<Element> variables = variablesRoot.getChildren("variable");
						for (Element variable : variables) {
							logDebug("Setting session variable");
							String key = variable.getChild("key").getText();
							Object value = null;
							Element valueElement = variable.getChild("value");
							String type = valueElement.getAttribute("type").getValue();
							logDebug("--Type: " + type);
							logDebug("--Key: " + key);
							if (type.equals("string"))
								value = valueElement.getText();
							else if (type.equals("integer"))
								value = Integer.parseInt(valueElement.getText());
							else if (type.equals("long"))
								value = Long.parseLong(valueElement.getText());
							else if (type.equals("float"))
								value = Float.parseFloat(valueElement.getText());
							else if (type.equals("double"))
								value = Double.parseDouble(valueElement.getText());
							else if (type.equals("boolean"))
								value = Boolean.parseBoolean(valueElement.getText());
							else if (type.equals("serialized")) {
								byte[] bytes = new BASE64Decoder().decodeBuffer(valueElement.getText());
								ObjectInputStream in = null;
								try {
									in = new ObjectInputStream(new ByteArrayInputStream(bytes));
									value = in.readObject();
								} catch (Exception e) {
									logException(e);
								} finally {
									if (in != null)
										in.close();
								}
							} else if (type.equals("invalid"))
								logWarn("Invalid value: " + valueElement.getText());
							if (value != null) {
								logDebug("--Value: " + value);
								session.setVariable(key, value);
							}
						}
					}
				}
			} catch (Exception e) {
				logException(e);
			}
		} catch (ClassNotFoundException e) {
			logException(e);
		}
	}

	/**
	 * 
	 * @param minValue
	 *            The minimum value, an exception is thrown if the type does not match
	 * @param maxValue
	 *            The maximum value, an exception is thrown if the type does not match
	 */
	public boolean filterValue(Object value, Comparable minValue, Comparable maxValue, boolean convertCase) {
		boolean isInvalid = false;
		String debugMessage = "Comparing value \"";
		// Need to convert values to lowercase?
		if (convertCase) {
			minValue = minValue == null ? null : ("" + minValue).toLowerCase();
			maxValue = maxValue == null ? null : ("" + maxValue).toLowerCase();
			if (value != null)
				value = ("" + value).toLowerCase();
		}
		debugMessage += value + "\" to minValue \"";
		debugMessage += (minValue == null ? "**null**" : minValue) + "\" and maxValue \"";
		debugMessage += (maxValue == null ? "**null**" : maxValue) + "\" with result: ";
		try {
			if (minValue != null && minValue.compareTo(value) > 0)
				isInvalid = true;
			if ((maxValue != null && maxValue.compareTo(value) <= 0) || value == null)
				isInvalid = true;
		} catch (NullPointerException e) {
			isInvalid = true;
		}
		debugMessage += isInvalid ? " Invalid" : " Valid";
		logDebug(debugMessage);
		return !isInvalid;
	}

	public DataSet filterDataSet(DataSet set, Object key, List<Object> acceptedValues, boolean convertCase) {
		if (set == null) {
			logWarn("Cannot filter a null dataset");
			return null;
		}
		if (key == null) {
			throw new IllegalArgumentException("Cannot filter a DataSet based on a null key");
		}
		DataSet resultSet = new DataSet();
		for (int i = 0; i < set.getNumDataRecords() && !session.shouldStopScraping(); i++) {
			DataRecord record = set.getDataRecord(i);
			Object value = record.get(key);
			boolean valid = false;
			for (int j = 0; j < acceptedValues.size() && !valid && !session.shouldStopScraping(); j++) {
				Object acceptedValue = acceptedValues.get(j);
				// Both values null OR are equal
				if (acceptedValue == null && value == null || (acceptedValue != null && acceptedValue.equals(value)))
					valid = true;
				// Case-insensitive match for strings
				else if (acceptedValue != null && (convertCase && acceptedValue instanceof String ? ((String) acceptedValue).equalsIgnoreCase((String) value) : acceptedValue.equals(value)))
					valid = true;
			}
			if (valid)
				resultSet.addDataRecord(record);
		}
		return resultSet;
	}

	/**
	 * 
	 * @param set
	 *            The dataset to filter
	 * @param key
	 *            The key to filter by
	 * @param minValue
	 *            The minimum valid value
	 * @param maxValue
	 *            The maximum valid value
	 * @param convertCase
	 *            True if the values should be converted to lower case before filtering
	 * @return DataSet Filtered dataset containing only DataRecords with valid values
	 */
	public DataSet filterDataSet(DataSet set, Object key, Comparable minValue, Comparable maxValue, boolean convertCase) {
		if (set == null) {
			logWarn("Cannot filter a null dataset");
			return null;
		}
		if (key == null) {
			throw new IllegalArgumentException("Cannot filter a DataSet based on a null key");
		}
		DataSet resultSet = new DataSet();
		for (int i = 0; i < set.getNumDataRecords() && !session.shouldStopScraping(); i++) {
			DataRecord record = set.getDataRecord(i);
			Object value = record.get(key);
			if (filterValue(value, minValue, maxValue, convertCase))
				resultSet.addDataRecord(record);
		}
		return resultSet;
	}

	public DataSet sortDataSet(DataSet set, final Object key, boolean convertCase) {
		if (set == null) {
			logError("Null dataset cannot be sorted");
			return null;
		}
		if (key == null) {
			throw new IllegalArgumentException("Dataset cannot be sorted on a null key");
		}
		DataSet resultSet = new DataSet();
		List<DataRecord> records = set.getAllDataRecords();
		Comparator<DataRecord> comparator;
		if (convertCase) {
			comparator = new Comparator<DataRecord>() {
				public int compare(DataRecord record1, DataRecord record2) {
					Object value1 = record1.get(key);
					Object value2 = record2.get(key);
					// Nulls are always first
					if (value1 == null)
						return -1;
					else if (value2 == null)
						return 1;
					String string1 = ("" + value1).toLowerCase(), string2 = ("" + record2.get(key)).toLowerCase();
					return string1.compareTo(string2);
				}
			};
		} else {
			comparator = new Comparator<DataRecord>() {
				public int compare(DataRecord record1, DataRecord record2) {
					// Only binary sort comparable objects or objects that are null
					if ((record1.get(key) == null || record1.get(key) instanceof Comparable) && (record2.get(key) == null || record2.get(key) instanceof Comparable)) {
						Comparable value1 = (Comparable) record1.get(key);
						Comparable value2 = (Comparable) record2.get(key);
						// Nulls are always first
						if (value1 == null)
							return -1;
						else if (value2 == null)
							return 1;
						return value1.compareTo(value2);
					}
					return 0;
				}
			};
		}
		Collections.sort(records, comparator);
		for (DataRecord record : records) {
			logDebug("Adding record with key: " + record.get(key));
			resultSet.addDataRecord(record);
		}
		return resultSet;
	}

	public DataSet readCSVFile(String file, boolean hasHeaders) throws IOException {
		return readCSVFile(new File(file), hasHeaders);
	}

	public DataSet readCSVFile(File file, boolean hasHeaders) throws IOException {
		long time = System.nanoTime();
		CSVReader csvUtil = new CSVReader(this);
		DataSet result = csvUtil.readFile(file, hasHeaders);
		logDebug("Spent " + calculateTimeFromNanoSeconds(System.nanoTime() - time, true) + " parsing the csv file");
		return result;
	}

	public JSONObject parseJSON(String text) {
		return parseJSON(text, false);
	}

	public JSONObject parseJSON(String text, boolean sort) {
		if (text == null) {
			return null;
		}
		long time = System.nanoTime();
		// Create JSON object
		JSONObject jsonObject = new JSONObject(this);
		jsonObject.initialize(text.trim(), sort);
		logDebug("Spent " + calculateTimeFromNanoSeconds(System.nanoTime() - time, true) + " parsing the JSON");
		return jsonObject;
	}

	public void logJSONObject(JSONObject jsonObject) {
		logJSONObject(jsonObject, 1);
	}

	public void logJSONObject(JSONObject jsonObject, int depth) {
		String indent = "";
		for (int i = 0; i < depth; i++)
			indent += "-";
		indent += "  ";
		List keys = sortSet(jsonObject.getObjectValuesMap().keySet());
		for (int i = 0; i < keys.size() && !session.shouldStopScraping(); i++) {
			String key = "" + keys.get(i);
			waitForBreakpoint();
			if (jsonObject.isJSONObject(key)) {
				log(indent + key + " =>");
				logJSONObject(jsonObject.getJSONObject(key), depth + 2);
			} else
				log(indent + key + " => " + jsonObject.getStringValue(key));
		}
	}

	/**
	 * 
	 * Runs the given object in a background thread.
	 * 
	 * @param runner
	 *            The runner to use for threading
	 */
	public void runInBackground(final Runnable runner) {
		runInBackground(new Callable<Object>() {
			public Object call() {
				runner.run();
				return null;
			}
		});
	}

	public Future<Object> runInBackground(Callable<Object> callable) {
		// Build the threading pool if needed
		buildBackgroundThreadPool();
		// Add to thread pool
		Future<Object> future = threadExecutorPool.submit(callable);
		runningTasks.add(future);
		// In debug mode, wait in the main thread for the task to finish
		if (isDebugMode()) {
			logWarn("Executing background task in main thread while running in debug mode");
			int delay = 100;
			while (!future.isDone() && !future.isCancelled() && !session.shouldStopScraping()) {
				try {
					// Pause the main scraping thread
					if (!isBasicEdition())
						sutil.pause(delay);
					else
						// Basic edition uses a plain sleep
						Thread.sleep(delay);
				} catch (Exception e) {
					// Do nothing
				}
			}
		}
		return future;
	}

	/**
	 * Builds the background thread pool if it is not built already
	 */
	private void buildBackgroundThreadPool() {
		if (threadExecutorPool == null) {
			// 5 threads, idle ones kept alive for 100 ms, queue holds one task
			threadExecutorPool = new ThreadPoolExecutor(5, 5, 100, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1));
			// Run in calling thread if full
			threadExecutorPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		}
	}

	/**
	 * Sets the maximum amount of concurrent threads for the background threading pool
	 * 
	 * @param threads
	 *            The maximum number of threads to support
	 */
	public void setMaxNumberOfBackgroundThreads(int threads) {
		if (threads <= 0)
			throw new IllegalArgumentException("Thread count must be at least 1");
		buildBackgroundThreadPool();
		while (getActiveThreadsCount() > threads) {
			// Wait for some to finish first
			try {
				Thread.sleep(25);
			} catch (Exception e) {
				// Do nothing
			}
		}
		// Can only set the core pool size first and then the max pool
		// size, not the other way around as will throw an exception
		threadExecutorPool.setCorePoolSize(threads);
		threadExecutorPool.setMaximumPoolSize(threads);
	}

	public List<Future<Object>> getCurrentBackgroundTasks() {
		removeCompletedBackgroundTasks();
		return new ArrayList<Future<Object>>(runningTasks);
	}

	public int getActiveThreadsCount() {
		if (threadExecutorPool == null)
			return -1;
		removeCompletedBackgroundTasks();
		return runningTasks.size();
	}

	/**
	 * If a task is completed or cancelled it will be removed from the running tasks array.
	 */
	private void removeCompletedBackgroundTasks() {
		for (int i = 0; i < runningTasks.size(); i++) {
			if (runningTasks.get(i).isDone() || runningTasks.get(i).isCancelled()) {
				runningTasks.remove(i);
				// Since we removed an item the array is now one index earlier
				i--;
			}
		}
	}

	/**
	 * Waits for any threads still running to finish before continuing
	 */
	public void waitForBackgroundThreads() {
		if (threadExecutorPool == null) {
			// No threads were executed
			return;
		}
		// Now wait for thread pool to finish the tasks
		getActiveThreadsCount();
		while (!session.shouldStopScraping()) {
			webMessage("Waiting for background threads to finish.");
			int active = getActiveThreadsCount();
			if (active == 0)
				break;
			try {
				webMessage("Waiting for background threads to finish.");
				Future<Object> first = runningTasks.get(0);
				first.get(15, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				// Do nothing
			} catch (InterruptedException e) {
				// Do nothing
			} catch (ExecutionException e) {
				// Do nothing
			}
		}
		if (getActiveThreadsCount() == 0)
			logInfo("All background threads completed");
		else
			logWarn("Background threads still running, but scrape was stopped");
	}

	/**
	 * Synchronizes on the given object so that changes made by other threads under the same lock become visible.
	 * 
	 * @param o
	 *            The object to synchronize on
	 */
	public void syncVariable(Object o) {
		synchronized (o) {
			// Do nothing
		}
	}

	/**
	 * 
	 * This unzips the given file into the destination directory
	 * 
	 * @param zipFile
	 *            The file to unzip
	 * @param outputDirectory
	 *            The directory to save them to
	 * @return The File objects extracted from this zip file
	 */
	public File[] unzipFile(String zipFile, String outputDirectory) {
		return unzipFile(zipFile, outputDirectory, null);
	}

}
