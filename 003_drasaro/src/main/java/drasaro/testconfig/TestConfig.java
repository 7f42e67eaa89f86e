/*
 * Declares only private fields naming a test, its component, service, mocks and SUT
 * initialization.
 */
package drasaro.testconfig;

import java.util.ArrayList;

public class TestConfig {

	private String testname;
	private String compvarname;
	private String comptypename;
	private String servicename;
	private ArrayList<String> addedmocks;
	private ArrayList<String> configmocks;
	private String initSUT;
	
	
}
