// The script of a ledger's components: the list has only the standard actions (its add opens component.ptl).
