/*
 * Tile types that migrators recognise; PropertyMigrator.parseWidgetType turns a tile's type string
 * into one of these constants with valueOf.
 */
package com.dravera.visu.model.model.migrators;

public enum WidgetType
{
	/**
	 * Each constant's string equals its own name, and valueOf matches names exactly, including
	 * case, so a tile type must be spelled exactly as listed to be recognised.
	 */
	OutputFbl("OutputFbl"),
	PageName("PageName"),
	ExitButton("ExitButton"),
	EnablingSwitch("EnablingSwitch"),
	EmergencyStop("EmergencyStop"),
	ProjectInfo("ProjectInfo"),
	StaticText("StaticText"),
	Slider("Slider"),
	Button("Button"),
	MultipleImage("MultipleImage"),
	DateTime("DateTime"),
	TwoHandControl("TwoHandControl"),
	FootSwitch("FootSwitch"),
	Pss4000("Pss4000"),
	BooleanStateDisplay("BooleanStateDisplay"),
	Gauge("Gauge"),
	IncrementDecrement("IncrementDecrement"),
	DiagnosticLog("DiagnosticLog"),
	Number("Number"),
	LineGraph("LineGraph"),
	LightCurtain("LightCurtain"),
	DynamicText("DynamicText"),
	DiagnosticList("DiagnosticList"),
	NavigationButton("NavigationButton"),
	SafetyGate("SafetyGate"),
	SingleImage("SingleImage"),
	BarChart("BarChart"),
	NavigationBar("NavigationBar"),
	NonDecimal("NonDecimal"),
	LoginButton("LoginButton"),
	UserName("UserName"),
	NumberButton("NumberButton"),
	AdminButton("AdminButton"),
	LanguageSwitcher("LanguageSwitcher");

	private final String value;

	/**
	 * Constructor for WidgetType
	 *
	 * @param p_value - Value of the widget type
	 */
	private WidgetType(final String p_value)
	{
		value = p_value;
	}

}
