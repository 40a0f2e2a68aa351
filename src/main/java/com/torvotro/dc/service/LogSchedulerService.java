package com.torvotro.dc.service;

/** Names the scheduler of the log upload; LogsToServerService logs under this name. */
public class LogSchedulerService {
}
