// The script of the ledger exports: the list has only the standard actions.
