-- Stand-in for Oracle's dictionary view USER_SEQUENCES, which Derby lacks and which
-- Sequence.describe reads: the sequences of the current schema, from Derby's SYS.SYSSEQUENCES.
-- Derby has no ORDER or CACHE option for sequences, so ORDER_FLAG is 'N' and CACHE_SIZE 0.
-- Run it once in a schema, from the Input tab.
CREATE VIEW USER_SEQUENCES AS
SELECT q.SEQUENCENAME AS SEQUENCE_NAME, q.MINIMUMVALUE AS MIN_VALUE,
	q.MAXIMUMVALUE AS MAX_VALUE, q.CURRENTVALUE AS LAST_NUMBER,
	q.INCREMENT AS INCREMENT_BY, q.CYCLEOPTION AS CYCLE_FLAG,
	'N' AS ORDER_FLAG, 0 AS CACHE_SIZE
FROM SYS.SYSSEQUENCES q, SYS.SYSSCHEMAS c
WHERE q.SCHEMAID = c.SCHEMAID AND c.SCHEMANAME = CURRENT SCHEMA;
