// The script of the business ledgers.

/** Chooses the businesses that get a ledger (the business model dialog, of the list's type if one is given). */
function showBusinessModel()
{
    var type = crud$.params().get('type');
    System.showModal('/oa/businessModel/crud' + (type ? '?businessTypes=' + encodeURIComponent(type) : ''));
}

/** Opens the form components of a ledger's business, to choose those the ledger keeps. */
function showComponents(formId, businessId, ledgerId)
{
    System.openPage('/oa/businessLedgerItem/crud?formId=' + formId + '&businessId=' + businessId + '&ledgerId=' + ledgerId);
}
