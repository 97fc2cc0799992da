// The address cards pages (CommunalAddressCardCrud, CommunalAddressCardGroupCrud): the import template download.

function impTemplate()
{
    location.href = crud$.url + '/impTemplate';
}
