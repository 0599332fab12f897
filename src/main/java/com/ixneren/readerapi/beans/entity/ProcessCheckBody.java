package com.ixneren.readerapi.beans.entity;

import com.cysanor.common.report.ProcessCheckLog;

import java.util.List;

/**
 * Process-check logs as stored in JSON.
 */
public class ProcessCheckBody {
    /**
     * The field name is the JSON key. Renaming it stops stored logs from mapping.
     */
    public List<ProcessCheckLog> logs;
}
