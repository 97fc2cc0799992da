// The script of the send number query: the list has only the standard actions.
