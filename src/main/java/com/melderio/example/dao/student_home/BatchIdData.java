package com.melderio.example.dao.student_home;

/**
 * The batch object sent under an announcement's "batch_id" key; nothing reads a field of it yet.
 */
public class BatchIdData {
}
