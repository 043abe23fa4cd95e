// Stand-in for the XianWan ad wall SDK (it can't be had here): what page to open for whom.
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    final String userId;
    final int pageType;
    final String actionBarTitle;
    final String actionBarBgColor;
    final String msaOAID;
    final String advertID;

    private XWADPageConfig(Builder builder) {
        userId = builder.userId;
        pageType = builder.pageType;
        actionBarTitle = builder.actionBarTitle;
        actionBarBgColor = builder.actionBarBgColor;
        msaOAID = builder.msaOAID;
        advertID = builder.advertID;
    }

    public static class Builder {
        private final String userId;
        private int pageType;
        private String actionBarTitle;
        private String actionBarBgColor;
        private String msaOAID;
        private String advertID;

        public Builder(String userId) { this.userId = userId; }

        public Builder pageType(int pageType) { this.pageType = pageType; return this; }

        public Builder actionBarTitle(String title) { this.actionBarTitle = title; return this; }

        public Builder actionBarBgColor(String color) { this.actionBarBgColor = color; return this; }

        public Builder msaOAID(String oaid) { this.msaOAID = oaid; return this; }

        public Builder advertID(String advertID) { this.advertID = advertID; return this; }

        public XWADPageConfig build() { return new XWADPageConfig(this); }
    }
}
