package com.lorritix.autoapp.dataModel;

import java.util.Map;

/**
 * The six groups of advanced options, under the keys the post form sends them with
 * (tmm_advanced). Each group has a display name, which is also its key in a car's "advanced"
 * object, and its options by name.
 */
public class CarSearchAdvancedOptions {
    private Group General;
    private Group Powertrain;
    private Group bodyexterior;
    private Group safety;
    private Group suspension;
    private Group lightinginstrumentation;

    public static class Group {
        private String name;
        private Map<String, SearchOptions> data;

        public String getName() {
            return name;
        }

        public Map<String, SearchOptions> getData() {
            return data;
        }
    }

    public Group getGeneral() {
        return General;
    }

    public Group getPowertrain() {
        return Powertrain;
    }

    public Group getBodyexterior() {
        return bodyexterior;
    }

    public Group getSafety() {
        return safety;
    }

    public Group getSuspension() {
        return suspension;
    }

    public Group getLightinginstrumentation() {
        return lightinginstrumentation;
    }
}
