/*
 * A horizontal panel with a "Find" label and an autocomplete combo box that turns typed text into
 * a list of pin names and hands it to a PinSearch. init caches the current Mcu's pin names, and
 * updateComboBox loads them into the suggestion source together with pin labels and mapped signal
 * names, so init should run first for pin names to appear. Each combo action compares the editor
 * text with lastSearch and then starts a search, repeats it or stops it. buildMatchingPins
 * resolves a single remaining suggestion exactly, and otherwise matches the text as a substring of
 * pin names, signals and labels.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.util.AutocompleteComboBox;
import com.st.microxplorer.util.StringSearchable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FindPanel extends JPanel {
	//search component
	private AutocompleteComboBox autoCompleteCB;
	
	/**
	 * Suggestion source behind the combo box; it is emptied and refilled by updateComboBox.
	 */
	private StringSearchable searchable = new StringSearchable(new ArrayList<String>());

	/**
	 * Pin names of the current Mcu, cached by init and copied into searchable by updateComboBox.
	 */
	private List<String> pins = new ArrayList<String>();
	
	//This string is here to avoid searching twice what is already found
	private String lastSearch = "";
	
	//We want to force at least MINIMUM_SEARCH_SIZE 
	private final int MINIMUM_SEARCH_SIZE = 2;
	
	/**
	 * Read by match at search time; the constructor copies it into searchable once, and
	 * setIgnoreCase changes only this field.
	 */
	private boolean ignoreCase = true;
	
	/**
	 * Receives every list of matching pins, or a stop request when the text cannot be searched.
	 */
	PinSearch searchComponent;
	
	ActionListener action;
	
	/**
	 * Builds the label and combo box and attaches the one action listener that drives every
	 * search.
	 */
	public FindPanel( final PinSearch searchStuff) {
		searchComponent = searchStuff;
		//layout stuffs
		super.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		add(new JLabel(" Find "));

		// Copied before the combo box is built, so the suggestions follow the initial case
		// setting.
		searchable.setIgnoreCase(ignoreCase);
		autoCompleteCB = new AutocompleteComboBox(searchable);
		autoCompleteCB.showPopupOnUpdate(false);
		add(autoCompleteCB);

		action = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				String searchWhat = (String) cb.getEditor().getItem();

				// The same non-empty text again, e.g. Enter pressed twice on "PA": completion is
				// forced only when several suggestions remain, and the search reruns if the text
				// has at least two characters.
				if(lastSearch.equals(searchWhat) && !searchWhat.isEmpty()) {
					if(cb.getItemCount() > 1)
						autoCompleteCB.force(searchWhat);		
					if(searchWhat.length() >= MINIMUM_SEARCH_SIZE) {								
						List<String> matchPins = buildMatchingPins(searchWhat);
						
						searchComponent.startPinsSearch(matchPins);
					}
				} else {
					// New text starts a search only with at least two characters and at least one
					// suggestion, e.g. "PA" with suggestions; it is then recorded as lastSearch.
					if(!searchWhat.isEmpty() && searchWhat.length() >= MINIMUM_SEARCH_SIZE &&
							cb.getItemCount() > 0 ) {
						lastSearch = searchWhat;
						List<String> matchPins = buildMatchingPins(searchWhat);

						searchComponent.startPinsSearch(matchPins);
					} else if(searchWhat.isEmpty() || cb.getItemCount() == 0 || searchWhat.length() < MINIMUM_SEARCH_SIZE) {
						searchComponent.stopPinsSearch();
						lastSearch = searchWhat;
					}
				}
			}
		};
		autoCompleteCB.addActionListener(action);		
	}

	/**
	 * Collects every pin for which isMappedWith(searchWhat, "") is true, so an IO signal yields
	 * all pins carrying it rather than just its mapped pin.
	 */
	private List<String> getAllGPIOs(String searchWhat){
		List<String> gpios= new ArrayList<String>();
		
		for(Pin pin : Mcu.getMcu().pinOut ) {
			if(pin.isMappedWith(searchWhat, ""))
				gpios.add(pin.getName());
		}
		return gpios;
	}
	
	/**
	 * With exactly one suggestion, the typed text is replaced by that suggestion and looked up
	 * exactly: as a pin name, then as a signal with a mapped pin, then as a pin label. Otherwise
	 * each pin is tested by substring on its name, mapped signals and label.
	 */
	private List<String> buildMatchingPins(String searchWhat) {
		List<String> matchingPins = new ArrayList<String>();

		if(autoCompleteCB.getItemCount() == 1) {
			searchWhat = (String) autoCompleteCB.getItemAt(0);
			Pin pin = Mcu.getMcu().getPin(searchWhat);
			if(pin != null) {
				matchingPins.add(searchWhat);
			} else {
				Signal signal = Mcu.getMcu().getSignal(searchWhat);
				// A signal without a mapped pin is handled like an unknown name and falls through
				// to the label lookup.
				if(signal != null && signal.getMappedPin()!=null) {
					if(signal.isIOSignal())
						matchingPins.addAll(getAllGPIOs(searchWhat));
					else
						matchingPins.add(signal.getMappedPin().getName());
				} else {
					for(Pin p : Mcu.getMcu().pinOut) {
						if(p.getPinLabel().equals(searchWhat))
							matchingPins.add(p.getName());
					}
				}
			}
		} else {

			// A pin is added once per matching field, so a pin whose name and label both contain
			// the text appears twice.
			for( Pin pin : Mcu.getMcu().pinOut) {
				if(match(pin.getName(), searchWhat)) 
					matchingPins.add(pin.getName());

				if(!pin.isFree()) {
					List<Signal> signals = pin.getMappedSignals();
					for(Signal signal : signals) {
						if(match(signal.getName(), searchWhat))
							matchingPins.add(pin.getName());
					}
				}

				if(pin.hasALabel()) {
					if(match(pin.getPinLabel(), searchWhat))
						matchingPins.add(pin.getName());			
				}
			}
		}
		return matchingPins;
	}

	/**
	 * Substring test; for example match("PA5", "pa") is true when ignoreCase is set and false
	 * otherwise.
	 */
	private boolean match(String string, String substring) {
		if(ignoreCase) {
			return string.toLowerCase().indexOf(substring.toLowerCase()) != -1;
		} else {
			return string.indexOf(substring) != -1;
		}
	}
	
	/**
	 * Clears the selection and lastSearch and recaches pin names; suggestions stay unchanged until
	 * updateComboBox runs.
	 */
	public void init() {
		//Reset the combobox
		lastSearch = "";
		autoCompleteCB.setSelectedItem(null);
		pins.clear();		
		for( Pin pin : Mcu.getMcu().pinOut)
			pins.add(pin.getName());
	}
		
	public void updateComboBox() {
		// Nothing is rebuilt while the Mcu has an empty name.
		if(Mcu.getMcu().getName().isEmpty() == false) {
			searchable.clearAll();
			searchable.addItemList(pins);
			// Labels and signal names are added as found, with no duplicate check.
			for(Pin pin : Mcu.getMcu().getPins()) {
				if(pin.hasALabel()) {
					searchable.addItem(pin.getPinLabel());
				}
	
				if(!pin.isFree()) {
					for(Signal sig : pin.getMappedSignals()) {
						searchable.addItem(sig.getName());
					}
				}
			}
			// Reset so that the next action counts as a new search, even if its text matches the
			// previous one.
			lastSearch = "";
			autoCompleteCB.init();
		}
	}

	public void setIgnoreCase(boolean state) {
		ignoreCase  = state;
	}
}
