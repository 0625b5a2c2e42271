/*
 * Pairs a tucao ID with its total, both kept as Strings, with setters and a readable toString.
 */
package com.melsavio.loader.entitys;

public class TucaoCommitCount {

    /**
     * tucao_id : 3
     * tucao_total : 2
     */

    private String tucao_id;
    private String tucao_total;

    public String getTucao_id() {
        return tucao_id;
    }

    public void setTucao_id(String tucao_id) {
        this.tucao_id = tucao_id;
    }

    public String getTucao_total() {
        return tucao_total;
    }

    public void setTucao_total(String tucao_total) {
        this.tucao_total = tucao_total;
    }

    @Override
    public String toString() {
        // Prints each value in single quotes, so a null value shows as 'null'.
        return "TucaoCommitCount{" +
                "tucao_id='" + tucao_id + '\'' +
                ", tucao_total='" + tucao_total + '\'' +
                '}';
    }
}
