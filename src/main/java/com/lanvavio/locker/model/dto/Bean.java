package com.lanvavio.locker.model.dto;

import java.util.List;

/**
 * A group of the list demo: a header, its rows and a footer.
 */
public class Bean {
    private String header;
    private String footer;
    private List<String> dataList;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public List<String> getDataList() {
        return dataList;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }
}
