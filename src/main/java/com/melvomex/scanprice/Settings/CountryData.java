package com.melvomex.scanprice.Settings;

import com.melvomex.scanprice.Handler.StoreHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * One country of the Settings screen: its definition and the stores that serve it.
 */
public class CountryData {

    /**
     * Each country's preference key (a set of selected store keys) and its store region.
     */
    public enum CountryDef {
        FRANCE("pref_france", "FR"),
        GERMANY("pref_germany", "DE"),
        ITALY("pref_italy", "IT"),
        SPAIN("pref_spain", "ES"),
        UNITED_KINGDOM("pref_united_kingdom", "UK"),
        UNITED_STATES("pref_united_states", "US");

        private final String key;
        private final String region;

        CountryDef(String key, String region) {
            this.key = key;
            this.region = region;
        }

        public String getKey() { return this.key; }

        public String getRegion() { return this.region; }
    }

    private CountryDef definition;
    private List<StoreHandler> storeList = new ArrayList<StoreHandler>();

    public CountryData(CountryDef definition) {
        this.definition = definition;
    }

    public CountryDef getDefinition() { return this.definition; }

    public List<StoreHandler> getStoreList() { return this.storeList; }

    public void addStore(StoreHandler store) { this.storeList.add(store); }
}
