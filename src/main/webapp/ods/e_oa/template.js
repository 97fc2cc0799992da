// The script of the template lists: they have only the standard actions.
