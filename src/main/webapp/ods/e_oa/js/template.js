// The script of the template forms.

/** The business models belong to a department: choosing another department clears the business chosen. */
function deptChange(select)
{
    var business = select.form && select.form.elements['entity.businessId'];
    if (business)
        business.value = '';
}
